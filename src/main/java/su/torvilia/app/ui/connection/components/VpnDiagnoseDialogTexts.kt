/*
 * Holds the label and body composables of the VPN diagnose dialogs as shared objects. Button
 * labels render their key's text in upper case with buttonLabelStyle at the dialog button font
 * size. Bodies and titles use mediumStyle in the plain text colour, so the confirm label is the
 * only text in the primary colour.
 */
package su.torvilia.app.ui.connection.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import su.torvilia.app.ui.components.dialogButtonFontSize
import su.torvilia.app.ui.i18n.t
import su.torvilia.app.ui.theme.XbitColors
import su.torvilia.app.ui.theme.buttonLabelStyle
import su.torvilia.app.ui.theme.mediumStyle

/** Shared text contents for the buttons and texts of the VPN diagnose dialogs. */
object VpnDiagnoseDialogTexts {

  /**
   * Button labels take a RowScope receiver so they fit a button's content slot. uppercase() uses
   * invariant rules, not the device locale, on the translated text.
   */
  internal val confirmYesLabel: @Composable RowScope.() -> Unit = {
    Text(t("connection.diagnose_yes").uppercase(),
        style = buttonLabelStyle(XbitColors.primary, dialogButtonFontSize))
  }

  /**
   * Only the confirm label uses the primary colour. The cancel and done labels use the plain text
   * colour.
   */
  internal val confirmCancelLabel: @Composable RowScope.() -> Unit = {
    Text(t("common.cancel").uppercase(),
        style = buttonLabelStyle(XbitColors.text, dialogButtonFontSize))
  }

  /**
   * These lambdas capture nothing, so one shared instance serves every call and recomposition.
   */
  internal val diagnoseText: @Composable () -> Unit = {
    Text(t("connection.diagnose"),
        style = mediumStyle(color = XbitColors.text))
  }

  /**
   * Body text for the confirm step, from key connection.diagnose_confirm.
   */
  internal val diagnoseConfirmText: @Composable () -> Unit = {
    Text(t("connection.diagnose_confirm"),
        style = mediumStyle(color = XbitColors.text))
  }

  /**
   * Same key and style as confirmCancelLabel, so both cancel buttons render identically.
   */
  internal val diagnoseCancelLabel: @Composable RowScope.() -> Unit = {
    Text(t("common.cancel").uppercase(),
        style = buttonLabelStyle(XbitColors.text, dialogButtonFontSize))
  }

  /**
   * Done label from key common.done, uppercased, in the plain text colour.
   */
  internal val diagnoseDoneLabel: @Composable RowScope.() -> Unit = {
    Text(t("common.done").uppercase(),
        style = buttonLabelStyle(XbitColors.text, dialogButtonFontSize))
  }

  /**
   * The title uses the same body style as the other texts, not the button label style.
   */
  internal val diagnoseTitleText: @Composable () -> Unit = {
    Text(t("connection.diagnose_title"),
        style = mediumStyle(color = XbitColors.text))
  }
}
