/*
 * Suspends on ProviderRepository.getNodes for one provider and returns its NodeLoadsResult
 * unchanged.
 */
package su.torvilia.app.domain.usecase

import javax.inject.Inject
import su.torvilia.app.domain.repository.ProviderRepository

class GetNodesUseCase @Inject constructor(
    private val repository: ProviderRepository
) {
    suspend operator fun invoke(providerId: String) = repository.getNodes(providerId)
}
