package su.torvilia.app.ui.auth

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import su.torvilia.app.data.AppGraph
import su.torvilia.app.data.TestServer
import su.torvilia.app.data.api
import su.torvilia.app.data.json
import su.torvilia.app.domain.usecase.LoginAsGuestUseCase
import su.torvilia.app.domain.usecase.ObserveSettingsUseCase
import su.torvilia.app.domain.usecase.RequestEmailCodeUseCase
import su.torvilia.app.domain.usecase.UpdateLocaleUseCase
import su.torvilia.app.domain.usecase.VerifyEmailCodeUseCase
import su.torvilia.app.ui.LocaleViewModel
import su.torvilia.app.ui.ScreenTestApp
import su.torvilia.app.ui.await
import su.torvilia.app.ui.show

@RunWith(RobolectricTestRunner::class)
@Config(application = ScreenTestApp::class)
class AuthScreensTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app = AppGraph()
    private val model = AuthViewModel(
        RequestEmailCodeUseCase(app.auth), VerifyEmailCodeUseCase(app.auth), LoginAsGuestUseCase(app.auth), app.locale,
    )
    private val settings = app.settings()
    private val language = LocaleViewModel(ObserveSettingsUseCase(settings), UpdateLocaleUseCase(settings))

    @Before
    fun serve() = TestServer.serve {
        when {
            !it.path!!.endsWith("/login/check-code") -> json("""{"success":true,"msg":"","data":null}""")
            it.api().contains("\"code\":1234") -> json("""{"success":true,"msg":"","data":{"token":"token-1"}}""")
            else -> json("""{"success":false,"msg":"wrong code","data":null}""")
        }
    }

    private fun sent(path: String) = TestServer.requests.filter { it.path!!.endsWith(path) }.map { it.api() }

    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun blankAddressShowsTheErrorAndSendsNothing() {
        var handedOn: String? = null
        app.show(model, language) { AuthEmailScreen(onCodeSent = { handedOn = it }, onDevSkip = {}) }
        compose.onNode(hasSetTextAction()).performTextInput("   ")
        compose.onNodeWithText(app.locale.t("auth.next").uppercase()).performClick()
        compose.onNodeWithText(app.locale.t("auth.enter_email")).assertExists()
        assertTrue(sent("/login/send-code").isEmpty())
        assertEquals(null, handedOn)
    }

    @Test
    fun goodAddressSendsTheCodeAndHandsTheAddressOn() {
        var handedOn: String? = null
        app.show(model, language) { AuthEmailScreen(onCodeSent = { handedOn = it }, onDevSkip = {}) }
        compose.onNode(hasSetTextAction()).performTextInput(" user@example.com ")
        compose.onNodeWithText(app.locale.t("auth.next").uppercase()).performClick()
        compose.await { handedOn != null }
        assertEquals("user@example.com", handedOn)
        assertEquals(listOf("""{"email":"user@example.com"}"""), sent("/login/send-code"))
    }

    @Test
    fun fourDigitsCheckTheCodeAndLogIn() {
        app.show(model, language) { AuthCodeScreen(email = "user@example.com", onVerified = {}) }
        compose.onNode(hasSetTextAction()).performTextInput("1234")
        compose.await { app.session.isAuthenticated() }
        assertEquals(listOf("""{"email":"user@example.com","code":1234}"""), sent("/login/check-code"))
        assertEquals("token-1", app.session.token())
    }

    @Test
    fun wrongCodeShowsTheErrorAndStaysLoggedOut() {
        app.show(model, language) { AuthCodeScreen(email = "user@example.com", onVerified = {}) }
        compose.onNode(hasSetTextAction()).performTextInput("9999")
        // The server's own message is only logged; the screen shows the generic error.
        compose.await { shown(app.locale.t("common.something_wrong")) }
        assertFalse(app.session.isAuthenticated())
    }

    @Test
    fun guestLoginLeavesAuth() {
        var left = false
        app.show(model, language) { AuthEmailScreen(onCodeSent = {}, onDevSkip = { left = true }) }
        compose.onNodeWithText(app.locale.t("auth.skip").uppercase()).performClick()
        compose.await { left }
        assertTrue(app.session.isGuest())
    }
}
