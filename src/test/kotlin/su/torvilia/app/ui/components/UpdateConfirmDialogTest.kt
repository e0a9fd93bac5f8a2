/*
 * Renders UpdateConfirmDialog inside InApp with counting callbacks. It checks that the message
 * shows and that each button calls only its own action. Buttons are found by their localized text
 * upper-cased with the root locale.
 */
package su.torvilia.app.ui.components

import android.app.Application
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UpdateConfirmDialogTest {
    @get:Rule val rule = createComposeRule()

    @Test
    fun buttonsCallTheirActions() {
        var confirmed = 0
        var dismissed = 0
        rule.setContent { InApp { UpdateConfirmDialog(onConfirm = { confirmed++ }, onDismiss = { dismissed++ }) } }
        rule.onNodeWithText(testLocale.t("update_dialog.message")).assertExists()
        rule.onNodeWithText(testLocale.t("update_dialog.confirm").uppercase(Locale.ROOT)).performClick()
        // Confirm counted once and dismiss not at all, so confirming does not also trigger the
        // dismiss callback.
        assertEquals(1 to 0, confirmed to dismissed)
        rule.onNodeWithText(testLocale.t("update_dialog.dismiss").uppercase(Locale.ROOT)).performClick()
        assertEquals(1 to 1, confirmed to dismissed)
    }
}
