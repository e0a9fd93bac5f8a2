/*
 * Holds the provider screen's back-arrow icon as one shared composable. The auto-mirrored arrow
 * flips in right-to-left layouts, and the icon is tinted with the text colour.
 */
package su.torvilia.app.ui.provider

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import su.torvilia.app.ui.theme.XbitColors

internal object ProviderScreenIcons {
    /**
     * Built once and reused, so each recomposition gets the same lambda; a null description leaves
     * the icon unannounced.
     */
    val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = null,
            tint = XbitColors.text,
        )
    }
}
