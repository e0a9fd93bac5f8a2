package su.torvilia.app.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import su.torvilia.app.R
import su.torvilia.app.ui.theme.XbitColors
import su.torvilia.app.ui.theme.XbitShapes
import su.torvilia.app.ui.theme.boldStyle
import su.torvilia.app.ui.theme.mediumStyle

/** Диалог с политикой конфиденциальности; закрывается кнопкой или нажатием вне диалога. */
@Composable
fun PrivacyPolicyDialog(onDismiss: () -> Unit) {
    // Both an outside tap and the close button call onDismiss, so the caller must clear whatever
    // state shows this dialog, or it stays open.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = {
            Text(
                text = stringResource(R.string.boards_privacy_policy_title),
                style = boldStyle(16.sp, XbitColors.text),
            )
        },
        text = {
            Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
                // The body sits in a scrolling Column so long policy text scrolls inside the
                // dialog instead of pushing the button off screen. The 18sp line height on 12sp
                // type spaces out dense text.
                Text(
                    text = stringResource(R.string.boards_privacy_policy_body),
                    style = mediumStyle(12.sp, XbitColors.text).copy(
                        lineHeight = 18.sp,
                    ),
                )
            }
        },
        confirmButton = {
            TextButton(
                onClick = onDismiss,
                modifier = Modifier.height(dialogButtonHeight),
                contentPadding = PaddingValues(horizontal = dialogButtonHorizontalPadding),
            ) {
                Text(
                    text = stringResource(R.string.about_close),
                    style = boldStyle(13.sp, XbitColors.green),
                )
            }
        },
        shape = XbitShapes.card,
        containerColor = XbitColors.surface,
    )
}

@Composable
private fun PrivacyHeading(text: String) {
    Text(
        text = text,
        modifier = Modifier.padding(top = 16.dp, bottom = 8.dp),
        style = boldStyle(14.sp, XbitColors.text),
    )
}

@Composable
private fun PrivacyParagraph(text: String) {
    Text(
        text = text,
        modifier = Modifier.padding(bottom = 10.dp),
        style = mediumStyle(13.sp, XbitColors.textDim),
    )
}

/**
 * With no items, this still takes its 10dp bottom padding.
 */
@Composable
private fun PrivacyList(vararg items: String) {
    Column(
        modifier = Modifier.padding(start = 18.dp, bottom = 10.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        items.forEach { line ->
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // The bullet is its own Text beside the item, so a wrapped item lines up under its
                // own first word, not under the bullet.
                Text(
                    text = "•",
                    modifier = Modifier.padding(end = 8.dp),
                    style = mediumStyle(13.sp, XbitColors.textDim),
                )
                Text(
                    text = line,
                    style = mediumStyle(13.sp, XbitColors.textDim),
                )
            }
        }
    }
}
