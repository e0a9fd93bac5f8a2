/*
 * Shows a modal dialog that collects one line of key text and passes it, trimmed, to the caller's
 * import callback. The caller owns the importing flag. While that flag is true, the text field,
 * the cancel button and outside dismissal are all disabled, and the confirm button shows a spinner
 * instead of its label. The dialog never closes itself, so the caller decides when to remove it
 * after onImport or onDismiss.
 */
package su.torvilia.app.ui.connection.components

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import su.torvilia.app.ui.theme.AuthLabel
import su.torvilia.app.ui.auth.authTextFieldColors
import su.torvilia.app.ui.auth.authTextFieldShape
import su.torvilia.app.ui.components.XbitSpinner
import su.torvilia.app.ui.components.dialogButtonFontSize
import su.torvilia.app.ui.components.dialogButtonHeight
import su.torvilia.app.ui.components.dialogButtonHorizontalPadding
import su.torvilia.app.ui.i18n.t
import su.torvilia.app.ui.theme.TerminalText
import su.torvilia.app.ui.theme.XbitColors
import su.torvilia.app.ui.theme.XbitShapes
import su.torvilia.app.ui.theme.buttonLabelStyle

/**
 * The caller is expected to flip importing to true once onImport starts and back to false when it
 * ends; the dialog only reads that flag.
 */
@Composable
fun ImportKeyDialog(
    importing: Boolean,
    onImport: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    // Typed text lives only in remembered state, so it starts empty each time the dialog enters
    // composition and is lost when it leaves.
    var key by remember { mutableStateOf("") }
    // Whitespace-only input counts as blank, so "   " gives false, while " abc " gives true and is
    // sent as "abc". Blocking the button during an import stops a second onImport call from
    // repeated taps.
    val canImport = key.isNotBlank() && !importing
    AlertDialog(
        // The dialog cannot be dismissed while an import is running.
        onDismissRequest = { if (!importing) onDismiss() },
        confirmButton = {
            TextButton(
                onClick = { onImport(key.trim()) },
                enabled = canImport,
                modifier = Modifier
                    .height(dialogButtonHeight)
                    .alpha(if (key.isBlank()) 0.5f else 1f),
                contentPadding = PaddingValues(horizontal = dialogButtonHorizontalPadding),
            ) {
                // The confirm button's alpha depends only on blankness, so during an import the
                // spinner shows at full opacity even though the button is disabled.
                if (importing) {
                    // Dim colour and small size keep the spinner within the fixed dialog button
                    // height.
                    XbitSpinner(size = 16.dp, strokeWidth = 2.dp, color = XbitColors.textDim)
                } else {
                    // The translated label is upper-cased after lookup, so translations can be
                    // stored in normal case.
                    Text(t("connection.import").uppercase(), style = buttonLabelStyle(XbitColors.text, dialogButtonFontSize))
                }
            }
        },
        dismissButton = {
            TextButton(
                onClick = onDismiss,
                enabled = !importing,
                modifier = Modifier
                    .height(dialogButtonHeight)
                    .alpha(if (importing) 0.5f else 1f),
                contentPadding = PaddingValues(horizontal = dialogButtonHorizontalPadding),
            ) {
                // Uses the same style as the confirm label so both buttons match.
                Text(t("dialog.cancel").uppercase(), style = buttonLabelStyle(XbitColors.text, dialogButtonFontSize))
            }
        },
        title = { Text(t("connection.importTitle"), style = TerminalText.copy(fontSize = 14.sp, fontWeight = FontWeight.Bold)) },
        text = {
            TextField(
                value = key,
                onValueChange = { key = it },
                enabled = !importing,
                placeholder = { Text(t("connection.importPlaceholder"), style = AuthLabel) },
                singleLine = true,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                shape = authTextFieldShape,
                // единый auth-стиль (как формы авторизации/регистрации).
                colors = authTextFieldColors(XbitColors.surface2),
                modifier = Modifier
                    .fillMaxWidth()
                    .alpha(if (importing) 0.5f else 1f)
                    .border(1.dp, XbitColors.border, authTextFieldShape),
            )
        },
        shape = XbitShapes.card,
        containerColor = XbitColors.surface,
    )
}
