/*
 * Asks the injected AuthRepository whether a session exists and returns its boolean answer
 * unchanged, without suspending.
 */
package su.torvilia.app.domain.usecase

import su.torvilia.app.domain.repository.AuthRepository
import javax.inject.Inject

class HasSessionUseCase @Inject constructor(
    private val repository: AuthRepository
) {
    operator fun invoke(): Boolean {
        return repository.hasSession()
    }
}
