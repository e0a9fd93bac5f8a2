/*
 * Calls AuthRepository.loginAsGuest() on the caller's thread; it does not suspend and reports no
 * result.
 */
package su.torvilia.app.domain.usecase

import su.torvilia.app.domain.repository.AuthRepository
import javax.inject.Inject

class LoginAsGuestUseCase @Inject constructor(
    private val repository: AuthRepository
) {
    operator fun invoke() {
        repository.loginAsGuest()
    }
}
