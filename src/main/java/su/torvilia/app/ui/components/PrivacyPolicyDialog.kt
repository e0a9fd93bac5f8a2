/*
 * Shows a privacy policy in a Material 3 AlertDialog whose body is a scrollable column of
 * headings, paragraphs and one bulleted list. Each piece of text is the string t returns for a
 * fixed key, and the three private helpers below give headings, paragraphs and list items their
 * spacing and text styles. The dialog keeps no visibility state of its own: an outside tap and the
 * close button both only call onDismiss, so the caller must stop composing it to hide it.
 */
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Locale

import su.torvilia.app.ui.i18n.t
import su.torvilia.app.ui.theme.XbitColors
import su.torvilia.app.ui.theme.XbitShapes
import su.torvilia.app.ui.theme.boldStyle
import su.torvilia.app.ui.theme.buttonLabelStyle
import su.torvilia.app.ui.theme.mediumStyle

/** Диалог с политикой конфиденциальности; закрывается кнопкой или нажатием вне диалога. */
@Composable
fun PrivacyPolicyDialog(onDismiss: () -> Unit) {
    // The text slot scrolls vertically so a policy taller than the dialog stays reachable, and
    // rememberScrollState keeps the scroll offset across recompositions.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = {
            Text(
                text = t("privacy.title"),
                style = mediumStyle(color = XbitColors.text)
            )
        },
        text = {
            val scrollState = rememberScrollState()

            Column(
                modifier = Modifier.verticalScroll(scrollState),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The order of these calls fixes the order of sections on screen, and each heading
                // is followed by the paragraphs or list that belong to it.
                PrivacyParagraph(t("privacy.intro"))

                PrivacyHeading(t("privacy.vpn_title"))
                PrivacyList(t("privacy.vpn_item_1"), t("privacy.vpn_item_2"), t("privacy.vpn_item_3"))
                PrivacyParagraph(t("privacy.vpn_note"))

                PrivacyHeading(t("privacy.data_title"))
                PrivacyParagraph(t("privacy.data_p1"))
                PrivacyParagraph(t("privacy.data_p2"))
                PrivacyParagraph(t("privacy.data_p3"))
                PrivacyParagraph(t("privacy.data_p4"))

                PrivacyHeading(t("privacy.ads_title"))
                PrivacyParagraph(t("privacy.ads_p1"))

                PrivacyHeading(t("privacy.children_title"))
                PrivacyParagraph(t("privacy.children_p1"))

                PrivacyHeading(t("privacy.third_party_title"))
                PrivacyParagraph(t("privacy.third_party_p1"))

                PrivacyHeading(t("privacy.changes_title"))
                PrivacyParagraph(t("privacy.changes_p1"))
            }
        },
        confirmButton = {
            TextButton(
                onClick = onDismiss,
                modifier = Modifier.height(dialogButtonHeight),
                contentPadding = PaddingValues(horizontal = dialogButtonHorizontalPadding),
            ) {
                // Locale.ROOT makes the uppercasing independent of the device locale, so a Turkish
                // locale, for example, does not turn "i" into a dotted capital I.
                Text(
                    text = t("privacy.close").uppercase(Locale.ROOT),
                    style = buttonLabelStyle(XbitColors.text, dialogButtonFontSize)
                )
            }
        },
        shape = XbitShapes.card,
        containerColor = XbitColors.surface,
    )
}

/**
 * A paragraph's 10dp bottom padding plus this 16dp top padding leaves 26dp before a heading but
 * only 8dp after it, so each heading sits visibly closer to its own section.
 */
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
 * Items are indented 18dp from the start edge; called with no items, it lays out only an empty
 * padded column.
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
                // Top alignment keeps the bullet beside the first line when an item wraps, and the
                // 8dp end padding separates it from the item text.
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
