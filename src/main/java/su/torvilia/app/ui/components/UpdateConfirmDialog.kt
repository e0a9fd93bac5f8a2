package su.torvilia.app.ui.components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.height
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import java.util.Locale
import su.torvilia.app.ui.i18n.t
import su.torvilia.app.ui.theme.XbitColors
import su.torvilia.app.ui.theme.XbitShapes
import su.torvilia.app.ui.theme.bodyStyle
import su.torvilia.app.ui.theme.buttonLabelStyle
import su.torvilia.app.ui.theme.headingSmallStyle

/**
 * Dialog with custom styling for update confirmation.
 */
@Composable
fun UpdateConfirmDialog(
    onConfirm: () -> Unit,
    onDismiss: () -> Unit
) {
    // Back, an outside tap and the dismiss button all call onDismiss. Confirm does not close the
    // dialog itself; the caller must stop composing it.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = onConfirm,
                modifier = Modifier.height(dialogButtonHeight),
                contentPadding = PaddingValues(horizontal = dialogButtonHorizontalPadding)
            ) {
                // Both buttons use the same height and padding so they line up in the button row.
                // Confirm uses the success colour while dismiss stays plain, marking the confirming
                // action; Locale.ROOT keeps the upper-cased labels the same in every locale.
                Text(
                    text = t("update_dialog.confirm").uppercase(Locale.ROOT),
                    style = buttonLabelStyle(XbitColors.success, dialogButtonFontSize)
                )
            }
        },
        dismissButton = {
            TextButton(
                onClick = onDismiss,
                modifier = Modifier.height(dialogButtonHeight),
                contentPadding = PaddingValues(horizontal = dialogButtonHorizontalPadding)
            ) {
                Text(
                    text = t("update_dialog.dismiss").uppercase(Locale.ROOT),
                    style = buttonLabelStyle(XbitColors.text, dialogButtonFontSize)
                )
            }
        },
        title = {
            Text(
                text = t("update_dialog.title"),
                style = headingSmallStyle()
            )
        },
        text = {
            Text(
                text = t("update_dialog.message"),
                style = bodyStyle()
            )
        },
        shape = XbitShapes.card,
        containerColor = XbitColors.surface
    )
}
