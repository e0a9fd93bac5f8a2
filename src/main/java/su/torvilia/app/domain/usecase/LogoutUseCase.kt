/*
 * Suspending wrapper over AuthRepository.logout(); it must run in a coroutine and returns nothing.
 */
package su.torvilia.app.domain.usecase

import su.torvilia.app.domain.repository.AuthRepository
import javax.inject.Inject

class LogoutUseCase @Inject constructor(
    private val repository: AuthRepository
) {
    suspend operator fun invoke() {
        repository.logout()
    }
}
