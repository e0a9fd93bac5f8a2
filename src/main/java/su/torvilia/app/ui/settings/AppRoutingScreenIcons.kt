/*
 * Keeps the back arrow as a stored composable lambda, so a screen can pass it wherever a
 * `@Composable () -> Unit` slot is expected.
 */
package su.torvilia.app.ui.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import su.torvilia.app.ui.theme.XbitColors

/**
 * Shared composable for `AppRoutingScreen`: the back-arrow icon.
 */
object AppRoutingScreenIcons {
    /**
     * Auto-mirroring flips the arrow in right-to-left layouts, and the null description leaves the
     * icon without an accessibility label of its own.
     */
    internal val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = null,
            tint = XbitColors.text,
        )
    }
}
