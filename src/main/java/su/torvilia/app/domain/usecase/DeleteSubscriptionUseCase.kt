/*
 * Forwards a provider id and subscription to ProviderRepository.deleteSubscription and returns the
 * resulting ApiResult without further handling.
 */
package su.torvilia.app.domain.usecase

import javax.inject.Inject
import su.torvilia.app.domain.repository.ProviderRepository

class DeleteSubscriptionUseCase @Inject constructor(
    private val repository: ProviderRepository
) {
    suspend operator fun invoke(providerId: String, subscription: String) =
        repository.deleteSubscription(providerId, subscription)
}
