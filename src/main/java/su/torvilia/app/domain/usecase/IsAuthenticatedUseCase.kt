/*
 * Returns AuthRepository.isAuthenticated() as one synchronous check, not a stream that reports
 * later changes.
 */
package su.torvilia.app.domain.usecase

import su.torvilia.app.domain.repository.AuthRepository
import javax.inject.Inject

class IsAuthenticatedUseCase @Inject constructor(
    private val repository: AuthRepository
) {
    operator fun invoke(): Boolean {
        return repository.isAuthenticated()
    }
}
