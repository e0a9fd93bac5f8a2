/*
 * Suspends on ProviderRepository.getDevices for one provider and subscription, then returns its
 * DevicesResult unchanged.
 */
package su.torvilia.app.domain.usecase

import javax.inject.Inject
import su.torvilia.app.domain.repository.ProviderRepository

class GetDevicesUseCase @Inject constructor(
    private val repository: ProviderRepository
) {
    suspend operator fun invoke(providerId: String, subscription: String) =
        repository.getDevices(providerId, subscription)
}
