/*
 * Forwards provider, subscription, tariff and traffic amount to ProviderRepository.buyTraffic and
 * returns its PaymentResult. Because traffic is a Double, fractional amounts pass through.
 */
package su.torvilia.app.domain.usecase

import javax.inject.Inject
import su.torvilia.app.domain.repository.ProviderRepository

class BuyTrafficUseCase @Inject constructor(
    private val repository: ProviderRepository
) {
    suspend operator fun invoke(providerId: String, subscription: String, tariffId: String, traffic: Double) =
        repository.buyTraffic(providerId, subscription, tariffId, traffic)
}
