/*
 * Passes provider, tariff and month count straight to ProviderRepository.buySubscription and
 * returns its PaymentResult. months reaches the repository as given.
 */
package su.torvilia.app.domain.usecase

import javax.inject.Inject
import su.torvilia.app.domain.repository.ProviderRepository

class BuySubscriptionUseCase @Inject constructor(
    private val repository: ProviderRepository
) {
    suspend operator fun invoke(providerId: String, tariffId: String, months: Int) =
        repository.buySubscription(providerId, tariffId, months)
}
