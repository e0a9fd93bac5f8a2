package su.torvilia.app.data

import android.app.Application
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import su.torvilia.app.domain.usecase.LoginAsGuestUseCase
import su.torvilia.app.domain.usecase.RequestEmailCodeUseCase
import su.torvilia.app.domain.usecase.VerifyEmailCodeUseCase

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AuthTest {
    private val app = AppGraph()

    @Test
    fun emailCodeLoginSavesTokenAndA401ClearsTheSession() = runBlocking {
        TestServer.serve {
            when (it.path) {
                "/api/client/v1/login/send-code" -> json("""{"success":true,"msg":"sent","data":null}""")
                "/api/client/v1/login/check-code" -> json("""{"success":true,"msg":"","data":{"token":" tok "}}""")
                else -> json("""{"success":false,"msg":"","data":null}""", 401)
            }
        }
        assertTrue(RequestEmailCodeUseCase(app.auth)(" a@b.c ").success)
        assertTrue(VerifyEmailCodeUseCase(app.auth)("a@b.c", "0042").success)
        assertEquals("""{"email":"a@b.c"}""", TestServer.requests[0].api())
        assertEquals("""{"email":"a@b.c","code":42}""", TestServer.requests[1].api())
        assertEquals(16, TestServer.requests[1].getHeader("x-hwid")!!.length)
        assertTrue(app.session.isAuthenticated())
        assertEquals("tok", app.session.token())

        runCatching { app.providersApi.getProviders() }
        assertEquals("Bearer tok", TestServer.requests[2].getHeader("Authorization"))
        withTimeout(30_000) { app.session.authenticated.first { !it } }
        assertEquals("", app.session.token())
    }

    @Test
    fun guestLogin() {
        LoginAsGuestUseCase(app.auth)()
        assertTrue(app.auth.isGuest())
        assertFalse(app.auth.isAuthenticated())
    }

    @Test
    fun failedRepliesGiveLocalizedErrorsAndKeepTheSessionOut() = runBlocking {
        TestServer.serve {
            when (it.path) {
                "/api/client/v1/login/send-code" -> json("""{"success":false,"msg":"no","data":null}""")
                "/api/client/v1/login/check-code" -> json("""{"success":true,"msg":"","data":{"token":""}}""")
                else -> json("", 500)
            }
        }
        val requestCode = RequestEmailCodeUseCase(app.auth)
        assertEquals(app.locale.t("common.something_wrong"), requestCode("a@b.c").msg)
        assertFalse(VerifyEmailCodeUseCase(app.auth)("a@b.c", "1234").success)
        assertFalse(app.session.isAuthenticated())
        TestServer.serve { json("", 500) }
        assertEquals(app.locale.t("common.server_unreachable"), requestCode("a@b.c").msg)
    }
}
