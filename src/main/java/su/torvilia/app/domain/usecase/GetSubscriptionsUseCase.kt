package su.torvilia.app.domain.usecase

import su.torvilia.app.domain.model.GetSubscriptionsResult
import su.torvilia.app.domain.repository.ProviderRepository
import javax.inject.Inject

class GetSubscriptionsUseCase @Inject constructor(
    private val repository: ProviderRepository
) {
    /**
     * Passes providerId (null as empty) and the forceRefresh flag to the repository.
     */
    suspend operator fun invoke(providerId: String?, forceRefresh: Boolean): GetSubscriptionsResult {
        return repository.getSubscriptions(providerId.orEmpty(), forceRefresh)
    }
}
