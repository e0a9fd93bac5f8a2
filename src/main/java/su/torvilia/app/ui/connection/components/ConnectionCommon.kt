package su.torvilia.app.ui.connection.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import su.torvilia.app.ui.components.PillBadge
import su.torvilia.app.ui.components.XbitSpinner
import su.torvilia.app.ui.components.dialogButtonHeight
import su.torvilia.app.ui.components.dialogButtonHorizontalPadding
import su.torvilia.app.ui.i18n.t
import su.torvilia.app.ui.theme.XbitColors
import su.torvilia.app.ui.theme.XbitShapes
import su.torvilia.app.ui.theme.mediumStyle

/**
 * Пустое состояние. Если [spinner] = true — слева от текста показывается спиннер.
 */
@Composable
fun EmptyState(text: String, spinner: Boolean) {
    // The row spans the full width with centered arrangement, so the spinner and text stay
    // centered together as one group.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 24.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The 10dp gap sits on the spinner, so text without a spinner stays exactly centered.
        if (spinner) {
            XbitSpinner(
                modifier = Modifier.padding(end = 10.dp),
                size = 20.dp,
                strokeWidth = 2.dp,
            )
        }
        Text(
            text = text,
            style = mediumStyle(color = XbitColors.textDim),
        )
    }
}

/**
 * Диалог подтверждения с кнопками подтверждения и отмены.
 */
@Composable
fun ConfirmDialog(
    title: String,
    text: String,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Back press, an outside tap and the cancel button all go through onDismiss. The dialog never
    // closes on its own, so the caller must stop composing it in both onConfirm and onDismiss.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = onConfirm,
                modifier = Modifier.height(dialogButtonHeight),
                contentPadding = PaddingValues(horizontal = dialogButtonHorizontalPadding),
                content = VpnDiagnoseDialogTexts.confirmYesLabel,
            )
        },
        dismissButton = {
            TextButton(
                onClick = onDismiss,
                modifier = Modifier.height(dialogButtonHeight),
                contentPadding = PaddingValues(horizontal = dialogButtonHorizontalPadding),
                content = VpnDiagnoseDialogTexts.confirmCancelLabel,
            )
        },
        title = { Text(title, style = mediumStyle(color = XbitColors.text)) },
        text = { Text(text, style = mediumStyle(color = XbitColors.text)) },
        shape = XbitShapes.card,
        containerColor = XbitColors.surface,
    )
}

/**
 * The posts pill of the status header: the posts title with the unread count, opening the posts.
 */
@Composable
fun NewsPill(unreadCount: Int, onClick: () -> Unit, modifier: Modifier = Modifier) {
    PillBadge(
        text = if (unreadCount > 0) "${t("posts.title")} $unreadCount" else t("posts.title"),
        modifier = modifier,
        contentColor = if (unreadCount > 0) XbitColors.success else XbitColors.textDim,
        onClick = onClick,
    )
}

/**
 * The announce text of a provider or subscription in a framed box.
 */
@Composable
fun ProviderAnnounceBanner(text: String, modifier: Modifier = Modifier) {
    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = XbitShapes.sm,
        color = XbitColors.surface2,
        border = BorderStroke(1.dp, XbitColors.border),
    ) {
        Text(
            text = text,
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
            style = mediumStyle(13.sp, XbitColors.text),
        )
    }
}
