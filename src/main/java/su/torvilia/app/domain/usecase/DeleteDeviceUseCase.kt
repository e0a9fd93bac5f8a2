/*
 * Forwards provider, subscription and hwid to ProviderRepository.deleteDevice and returns its
 * ApiResult without further handling.
 */
package su.torvilia.app.domain.usecase

import javax.inject.Inject
import su.torvilia.app.domain.repository.ProviderRepository

class DeleteDeviceUseCase @Inject constructor(
    private val repository: ProviderRepository
) {
    suspend operator fun invoke(providerId: String, subscription: String, hwid: String) =
        repository.deleteDevice(providerId, subscription, hwid)
}
