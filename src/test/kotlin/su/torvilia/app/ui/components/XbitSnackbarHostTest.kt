/*
 * Drives XbitSnackbarHost from a SnackbarViewModel under a manually advanced Compose clock. It
 * checks that a message stays until its duration runs out, and that the close button removes one
 * well before its own timeout.
 */
package su.torvilia.app.ui.components

import android.app.Application
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import su.torvilia.app.core.SnackbarNotifier
import su.torvilia.app.ui.SnackbarViewModel

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class XbitSnackbarHostTest {
    @get:Rule val rule = createComposeRule()

    /** Moves the clock in steps, letting the main thread run what each step posts. */
    private fun advance(ms: Long) = repeat((ms / 100).toInt()) {
        rule.mainClock.advanceTimeBy(100)
        rule.waitForIdle()
    }

    @Test
    fun showsAMessageUntilItsTimeRunsOutOrItIsClosed() {
        val vm = SnackbarViewModel(SnackbarNotifier())
        // With auto-advance off, time moves only through advance, so message lifetimes are
        // measured only in the steps taken here.
        rule.mainClock.autoAdvance = false
        rule.setContent { InApp { XbitSnackbarHost(vm.messages) } }
        advance(100)

        // Lasts 2,000 ms: it is visible after 1,000 and gone once 4,000 have passed in total.
        vm.showSuccess("Key imported", durationMs = 2_000)
        advance(1_000)
        rule.onNodeWithText("Key imported").assertExists()
        advance(3_000)
        rule.onNodeWithText("Key imported").assertDoesNotExist()

        // No duration is given here; the comment below puts its default at five seconds.
        vm.showError("Server unreachable")
        advance(1_000)
        rule.onNodeWithText("Server unreachable").assertExists()
        rule.onNodeWithText(testLocale.t("connection.snackbar_close")).performClick()
        // Well before its five seconds run out.
        advance(3_000)
        rule.onNodeWithText("Server unreachable").assertDoesNotExist()
    }
}
