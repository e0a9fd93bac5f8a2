package su.torvilia.app.ui.logs

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import su.torvilia.app.core.LocaleHolder
import su.torvilia.app.data.AppGraph
import su.torvilia.app.data.repository.LogRepositoryImpl
import su.torvilia.app.data.settings.SettingsStore
import su.torvilia.app.domain.usecase.ObserveSettingsUseCase
import su.torvilia.app.domain.usecase.UpdateSettingsUseCase
import su.torvilia.app.ui.navigation.PhoneTabActionViewModel
import su.torvilia.app.ui.ScreenTestApp
import su.torvilia.app.ui.await
import su.torvilia.app.ui.show

@RunWith(RobolectricTestRunner::class)
@Config(application = ScreenTestApp::class)
class LogsScreenTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app = AppGraph()

    private fun showLogs() {
        val settings = app.settings()
        val model = LogsViewModel(LogRepositoryImpl(app.logger), ObserveSettingsUseCase(settings), UpdateSettingsUseCase(settings))
        app.show(model, PhoneTabActionViewModel()) { LogsScreen() }
    }

    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun tabsFilterByCategoryAndErrorsOnly() {
        app.logger.appendRaw("xray", "info", "xray started")
        app.logger.appendRaw("xray", "error", "xray failed")
        app.logger.appendRaw("tun", "error", "tun down")
        showLogs()
        compose.onNodeWithText("xray").performClick()
        compose.await { shown("xray failed") }
        // Errors only is on by default.
        assertTrue(!shown("xray started") && !shown("tun down"))

        compose.onNodeWithText(app.locale.t("logs.errors_only")).performClick()
        compose.await { shown("xray started") }
        assertTrue(shown("xray failed") && !shown("tun down"))
        assertFalse(SettingsStore(app.storage, LocaleHolder()).get().logsErrorsOnly)
    }

    @Test
    fun clearEmptiesTheList() {
        app.logger.appendRaw("tun", "error", "tun down")
        showLogs()
        compose.onNodeWithText("tun").performClick()
        compose.await { shown("tun down") }
        compose.onNodeWithText(app.locale.t("logs.clear").uppercase()).performClick()
        compose.await { shown(app.locale.t("logs.empty")) }
        assertTrue(app.logger.entries().isEmpty())
    }
}
