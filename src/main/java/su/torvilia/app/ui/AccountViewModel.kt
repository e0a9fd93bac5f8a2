/*
 * Exposes account actions to the UI: it reads the current email synchronously from one use case
 * and runs logout through another on the view model's coroutine scope.
 */
package su.torvilia.app.ui

import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import kotlinx.coroutines.launch
import su.torvilia.app.domain.usecase.GetCurrentEmailUseCase
import su.torvilia.app.domain.usecase.LogoutUseCase

@HiltViewModel
class AccountViewModel @Inject constructor(
    private val getCurrentEmailUseCase: GetCurrentEmailUseCase,
    private val logoutUseCase: LogoutUseCase,
) : ViewModel() {

    fun email(): String? = getCurrentEmailUseCase()

    fun logout() {
        // Returns before logout finishes, and the job is cancelled if the view model is cleared.
        viewModelScope.launch { logoutUseCase() }
    }
}
