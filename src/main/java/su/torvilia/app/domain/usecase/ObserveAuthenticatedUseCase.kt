/*
 * Exposes the repository's authenticated StateFlow itself, so collectors get the current value at
 * once and then later changes.
 */
package su.torvilia.app.domain.usecase

import kotlinx.coroutines.flow.StateFlow
import su.torvilia.app.domain.repository.AuthRepository
import javax.inject.Inject

class ObserveAuthenticatedUseCase @Inject constructor(
    private val repository: AuthRepository
) {
    operator fun invoke(): StateFlow<Boolean> = repository.authenticated
}
