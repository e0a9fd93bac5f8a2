/*
 * Returns AuthRepository's current email, which may be null, and passes it through unchanged.
 */
package su.torvilia.app.domain.usecase

import javax.inject.Inject
import su.torvilia.app.domain.repository.AuthRepository

class GetCurrentEmailUseCase @Inject constructor(
    private val repository: AuthRepository
) {
    operator fun invoke(): String? = repository.getCurrentEmail()
}
