package su.torvilia.app.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import java.util.Locale
import su.torvilia.app.ui.i18n.t
import su.torvilia.app.ui.theme.XbitColors
import su.torvilia.app.ui.theme.buttonLabelStyle
import su.torvilia.app.ui.theme.mediumStyle

/**
 * Holds the update confirmation dialog's title, body and button labels, each as one shared lambda.
 */
internal object `ComposableSingletons$UpdateConfirmDialogKt` {

    internal val `lambda$1112036364`: @Composable () -> Unit = {
        Text(
            text = t("nav.update_confirm_title"),
            style = mediumStyle(color = XbitColors.text)
        )
    }

    /**
     * Smaller 13 sp dim text sets the explanation apart from the title.
     */
    internal val `lambda$_1388745587`: @Composable () -> Unit = {
        Text(
            text = t("nav.update_confirm_text"),
            style = mediumStyle(13.sp, XbitColors.textDim)
        )
    }

    /**
     * Continue uses the success color while cancel stays plain, marking the confirming action.
     */
    internal val `lambda$_1510540283`: @Composable RowScope.() -> Unit = {
        Text(
            text = t("nav.update_continue").uppercase(Locale.ROOT),
            style = buttonLabelStyle(XbitColors.success, dialogButtonFontSize)
        )
    }

    internal val `lambda$2077830407`: @Composable RowScope.() -> Unit = {
        Text(
            text = t("nav.update_cancel").uppercase(Locale.ROOT),
            style = buttonLabelStyle(XbitColors.text, dialogButtonFontSize)
        )
    }
}
