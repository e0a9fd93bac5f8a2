/*
 * Declares the email-code sign-in contract: request a code, verify it, log out or continue as a
 * guest. Authentication and guest state are offered both as StateFlows and as plain getters.
 */
package su.torvilia.app.domain.repository

import kotlinx.coroutines.flow.StateFlow
import su.torvilia.app.domain.model.ApiResponse

interface AuthRepository {
    val authenticated: StateFlow<Boolean>
    val isGuest: StateFlow<Boolean>

    suspend fun requestEmailCode(email: String): ApiResponse
    suspend fun verifyEmailCode(email: String, code: String): ApiResponse
    suspend fun logout()
    fun isAuthenticated(): Boolean
    fun hasSession(): Boolean
    fun isGuest(): Boolean
    fun loginAsGuest()
    fun getCurrentEmail(): String?
}
