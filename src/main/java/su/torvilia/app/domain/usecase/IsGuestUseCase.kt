/*
 * Returns AuthRepository.isGuest() once; callers that need later changes use
 * ObserveIsGuestUseCase's StateFlow instead.
 */
package su.torvilia.app.domain.usecase

import su.torvilia.app.domain.repository.AuthRepository
import javax.inject.Inject

class IsGuestUseCase @Inject constructor(
    private val repository: AuthRepository
) {
    operator fun invoke(): Boolean {
        return repository.isGuest()
    }
}
