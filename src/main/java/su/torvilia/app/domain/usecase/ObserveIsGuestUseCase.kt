/*
 * Hands out the repository's isGuest StateFlow as is; value gives the current flag, and collecting
 * also delivers later changes.
 */
package su.torvilia.app.domain.usecase

import kotlinx.coroutines.flow.StateFlow
import su.torvilia.app.domain.repository.AuthRepository
import javax.inject.Inject

class ObserveIsGuestUseCase @Inject constructor(
    private val repository: AuthRepository
) {
    operator fun invoke(): StateFlow<Boolean> = repository.isGuest
}
