/*
 * Adapts the session manager and HTTP client to the auth repository contract. State queries, guest
 * login and logout go straight to the session manager. The two suspend calls run on the IO
 * dispatcher: they resolve a base URL through the probe, post JSON and turn every outcome into a
 * localized ApiResponse. A server reply with success false, a blank base URL or an empty token all
 * give the generic error text, while thrown errors give the unreachable text. Session state
 * changes only after a code check returns a non-blank token.
 */
package su.torvilia.app.data.repository

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.StateFlow
import kotlinx.serialization.json.JsonPrimitive
import su.torvilia.app.core.AppLogger
import su.torvilia.app.data.api.HttpApiClient
import su.torvilia.app.data.api.ProbeService
import su.torvilia.app.data.api.apiRunCatching
import su.torvilia.app.data.api.jsonObjectOf
import su.torvilia.app.data.api.messageOrDone
import su.torvilia.app.data.api.stringField
import su.torvilia.app.data.session.SessionManager
import su.torvilia.app.domain.model.ApiResponse
import su.torvilia.app.domain.repository.AuthRepository
import su.torvilia.app.i18n.LocaleService

/**
 * Email one-time-code login. [requestEmailCode] asks the server to send a code;
 * only [verifyEmailCode] creates a session, once the server returns a token.
 */
@Singleton
class AuthRepositoryImpl @Inject constructor(
    private val client: HttpApiClient,
    private val probe: ProbeService,
    private val sessionManager: SessionManager,
    private val locale: LocaleService,
    private val logger: AppLogger,
) : AuthRepository {
    /**
     * These flows are the session manager's own instances, so collectors see its updates directly
     * and nothing is cached here.
     */
    override val authenticated: StateFlow<Boolean> = sessionManager.authenticated
    override val isGuest: StateFlow<Boolean> = sessionManager.isGuest
    override fun isAuthenticated(): Boolean = sessionManager.isAuthenticated()

    override fun isGuest(): Boolean = sessionManager.isGuest()

    override fun hasSession(): Boolean = sessionManager.hasSession()

    override fun getCurrentEmail(): String = sessionManager.email()

    override fun loginAsGuest() {
        sessionManager.loginAsGuest()
    }

    /**
     * Only the trimmed email is sent and nothing is stored, so a successful call leaves the
     * session as it was.
     */
    override suspend fun requestEmailCode(email: String): ApiResponse = withContext(Dispatchers.IO) {
        val clean = email.trim()
        logger.info("auth", "send_code")

        // Waits up to 15000 ms for a base URL, and treats a blank result as not ready, so no
        // request is made.
        val base = probe.resolveUrl(15000L)
        if (base.isBlank()) {
            logger.error("auth", "send_code_failed", "base url not ready")
            return@withContext ApiResponse(
                success = false,
                msg = locale.t("common.something_wrong"),
            )
        }

        val body = jsonObjectOf("email" to JsonPrimitive(clean))
        // Exceptions captured by apiRunCatching reach onFailure and are reported as the server
        // being unreachable, unlike a reply that arrives with success false.
        apiRunCatching { client.postJson("$base/login/send-code", body, false) }
            .fold(
                onSuccess = { resp ->
                    if (!resp.success) {
                        // The server's message is kept only in the log, and the user sees the
                        // generic text.
                        logger.error("auth", "send_code_failed", resp.msg)
                        return@fold ApiResponse(success = false, msg = locale.t("common.something_wrong"))
                    }
                    logger.info("auth", "send_code_ok")
                    ApiResponse(success = true, msg = locale.messageOrDone(resp.msg), data = resp.data)
                },
                onFailure = { err ->
                    logger.error("auth", "send_code_failed", err.message.orEmpty())
                    ApiResponse(success = false, msg = locale.t("common.server_unreachable"))
                },
            )
    }

    override suspend fun verifyEmailCode(email: String, code: String): ApiResponse = withContext(Dispatchers.IO) {
        val clean = email.trim()
        val cleanCode = code.trim()
        logger.info("auth", "verify_code")

        // Uses the same 15000 ms wait and blank-URL check as the send-code path.
        val base = probe.resolveUrl(15000L)
        if (base.isBlank()) {
            logger.error("auth", "verify_code_failed", "base url not ready")
            return@withContext ApiResponse(success = false, msg = locale.t("common.something_wrong"))
        }

        // `{email, code}`: send a number when the entered code parses as an
        // integer, a string otherwise.
        val codeValue = cleanCode.toIntOrNull()?.let { JsonPrimitive(it) } ?: JsonPrimitive(cleanCode)
        // For input " 0123 " the trimmed code parses to 123 and is sent as a JSON number, while
        // "12a4" stays a JSON string.
        val body = jsonObjectOf("email" to JsonPrimitive(clean), "code" to codeValue)
        apiRunCatching { client.postJson("$base/login/check-code", body, false) }
            .fold(
                onSuccess = { resp ->
                    if (!resp.success) {
                        logger.error("auth", "verify_code_failed", resp.msg)
                        return@fold ApiResponse(success = false, msg = locale.t("common.something_wrong"))
                    }
                    val token = resp.data.stringField("token").trim()
                    if (token.isEmpty()) {
                        // A reply marked successful still fails here when its token is missing or
                        // only whitespace. Only past this check are markFreshLogin and then
                        // saveSession called, with the trimmed email and token.
                        logger.error("auth", "verify_code_failed", "empty token")
                        return@fold ApiResponse(success = false, msg = locale.t("common.something_wrong"))
                    }
                    sessionManager.markFreshLogin()
                    sessionManager.saveSession(clean, token)
                    logger.info("auth", "verify_code_ok")
                    ApiResponse(success = true, msg = locale.messageOrDone(resp.msg))
                },
                onFailure = { err ->
                    logger.error("auth", "verify_code_failed", err.message.orEmpty())
                    ApiResponse(success = false, msg = locale.t("common.server_unreachable"))
                },
            )
    }

    /**
     * Delegates without switching dispatcher, unlike the two network calls.
     */
    override suspend fun logout() {
        sessionManager.logout()
    }
}
