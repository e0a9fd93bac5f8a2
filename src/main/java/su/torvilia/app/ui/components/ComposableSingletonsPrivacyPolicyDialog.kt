package su.torvilia.app.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import java.util.Locale
import su.torvilia.app.ui.i18n.t
import su.torvilia.app.ui.theme.XbitColors
import su.torvilia.app.ui.theme.buttonLabelStyle
import su.torvilia.app.ui.theme.mediumStyle

/**
 * Holds the privacy dialog's content lambdas in one object; none reads outside state, so each
 * instance is shared by every use.
 */
internal object `ComposableSingletons$PrivacyPolicyDialogKt` {

    // Scrollable body of the privacy policy dialog
    internal val `lambda$_829908909`: @Composable () -> Unit = {
        val scrollState = rememberScrollState()

        Column(
            modifier = Modifier.verticalScroll(scrollState),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Sections appear in call order, each heading followed by its own paragraphs, so
            // reordering these calls reorders the policy.
            PrivacyParagraph(t("privacy.intro"))

            PrivacyHeading(t("privacy.vpn_title"))
            // The list shows exactly these three keys; another VPN item needs its own key here.
            PrivacyList(arrayOf(t("privacy.vpn_item_1"), t("privacy.vpn_item_2"), t("privacy.vpn_item_3")))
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
    }

    internal val `lambda$353108626`: @Composable () -> Unit = {
        Text(
            text = t("privacy.title"),
            style = mediumStyle(color = XbitColors.text)
        )
    }

    /**
     * Locale.ROOT keeps the uppercase label identical on every device locale, such as Turkish,
     * where lowercase i would become a dotted capital.
     */
    internal val `lambda$1670684107`: @Composable RowScope.() -> Unit = {
        Text(
            text = t("privacy.close").uppercase(Locale.ROOT),
            style = buttonLabelStyle(XbitColors.text, dialogButtonFontSize)
        )
    }
}
