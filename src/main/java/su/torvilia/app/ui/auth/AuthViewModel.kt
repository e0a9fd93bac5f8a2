/*
 * Holds the sign-in screen's state and drives email-code login. Edits to the email and code fields
 * update one StateFlow and clear any error. sendCode requests a code and hands the trimmed email
 * back to the caller on success, while checkCode verifies the entered code against an email the
 * caller passes in. Both set loading before launching their use case and clear it afterwards,
 * putting the server message or a localized fallback into error on failure.
 */
package su.torvilia.app.ui.auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import su.torvilia.app.domain.usecase.LoginAsGuestUseCase
import su.torvilia.app.domain.usecase.RequestEmailCodeUseCase
import su.torvilia.app.domain.usecase.VerifyEmailCodeUseCase
import su.torvilia.app.i18n.LocaleService

@HiltViewModel
class AuthViewModel @Inject constructor(
    private val requestEmailCodeUseCase: RequestEmailCodeUseCase,
    private val verifyEmailCodeUseCase: VerifyEmailCodeUseCase,
    private val loginAsGuestUseCase: LoginAsGuestUseCase,
    private val locale: LocaleService,
) : ViewModel() {

    /**
     * All changes go through update, which applies each copy atomically so the launched coroutines
     * and field edits don't overwrite each other.
     */
    private val _state = MutableStateFlow(AuthUiState())
    val state: StateFlow<AuthUiState> = _state.asStateFlow()

    fun onEmailChange(value: String) {
        _state.update { it.copy(email = value, error = "") }
    }

    fun onCodeChange(value: String) {
        // Keeps at most four digits, e.g. "12a3-45" becomes "1234".
        val digitsOnly = value.filter { it.isDigit() }.take(4)
        _state.update { it.copy(code = digitsOnly, error = "") }
    }

    fun clearError() {
        _state.update { it.copy(error = "") }
    }

    fun skip(onSuccess: () -> Unit) {
        // The guest use case is called directly, outside any coroutine, before the callback runs.
        loginAsGuestUseCase()
        onSuccess()
    }

    fun sendCode(onSuccess: (String) -> Unit) {
        // Input of only spaces trims to empty and is rejected; on success the trimmed address is
        // what onSuccess receives.
        val email = _state.value.email.trim()
        if (email.isEmpty()) {
            _state.update { it.copy(error = locale.t("auth.enter_email")) }
            return
        }
        _state.update { it.copy(loading = true, error = "") }
        viewModelScope.launch {
            val resp = requestEmailCodeUseCase(email)
            if (resp.success) {
                _state.update { it.copy(loading = false) }
                onSuccess(email)
            } else {
                _state.update {
                    it.copy(
                        loading = false,
                        error = resp.msg.ifBlank { locale.t("common.something_wrong") },
                    )
                }
            }
        }
    }

    /**
     * The email comes from the caller, not from state, so it must be the address the code was sent
     * to.
     */
    fun checkCode(email: String) {
        val code = _state.value.code.trim()
        if (code.isEmpty()) {
            _state.update { it.copy(error = locale.t("auth.enter_code")) }
            return
        }
        if (email.isBlank()) {
            _state.update { it.copy(error = locale.t("auth.no_email")) }
            return
        }
        _state.update { it.copy(loading = true, error = "") }
        viewModelScope.launch {
            val resp = verifyEmailCodeUseCase(email, code)
            _state.update { s ->
                if (resp.success) {
                    // On success only loading is cleared; checkCode takes no callback.
                    s.copy(loading = false)
                } else {
                    s.copy(
                        loading = false,
                        error = resp.msg.ifBlank { locale.t("common.something_wrong") },
                    )
                }
            }
        }
    }
}
