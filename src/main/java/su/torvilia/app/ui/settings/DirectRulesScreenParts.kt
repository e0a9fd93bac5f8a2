/*
 * Keeps two stored composable lambdas for module-internal use as content slots: a localized text
 * label and an icon.
 */
package su.torvilia.app.ui.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import su.torvilia.app.ui.i18n.t
import su.torvilia.app.ui.theme.XbitColors
import su.torvilia.app.ui.theme.mediumStyle

/**
 * Shared composables for `DirectRulesScreen`: the "use own" label and the
 * back-arrow icon.
 */
object DirectRulesScreenParts {
    /**
     * The key is resolved through `t` each time the lambda composes, not once when the object is
     * created.
     */
    internal val useOwnLabel: @Composable () -> Unit = {
        Text(
            text = t("settings.routing_direct_use_own"),
            style = mediumStyle(color = XbitColors.text),
        )
    }
    /**
     * This definition is separate from `AppRoutingScreenIcons.backIcon`, so changing one icon
     * leaves the other as it is.
     */
    internal val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = null,
            tint = XbitColors.text,
        )
    }
}
