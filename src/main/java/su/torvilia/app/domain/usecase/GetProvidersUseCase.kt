/*
 * Forwards forceRefresh to ProviderRepository.getProviders. What the flag changes is decided
 * inside the repository implementation.
 */
package su.torvilia.app.domain.usecase

import javax.inject.Inject
import su.torvilia.app.domain.repository.ProviderRepository

class GetProvidersUseCase @Inject constructor(
    private val repository: ProviderRepository
) {
    suspend operator fun invoke(forceRefresh: Boolean) = repository.getProviders(forceRefresh)
}
