/*
 * Forwards provider, subscription, tariff and month count to ProviderRepository.extendSubscription
 * and returns its PaymentResult. Unlike BuySubscriptionUseCase, it also takes a subscription.
 */
package su.torvilia.app.domain.usecase

import javax.inject.Inject
import su.torvilia.app.domain.repository.ProviderRepository

class ExtendSubscriptionUseCase @Inject constructor(
    private val repository: ProviderRepository
) {
    suspend operator fun invoke(providerId: String, subscription: String, tariffId: String, months: Int) =
        repository.extendSubscription(providerId, subscription, tariffId, months)
}
