/*
 * Forwards a provider id to ProviderRepository.addProviderById and returns its ApiResult
 * unchanged.
 */
package su.torvilia.app.domain.usecase

import javax.inject.Inject
import su.torvilia.app.domain.repository.ProviderRepository

class AddProviderByIdUseCase @Inject constructor(
    private val repository: ProviderRepository
) {
    suspend operator fun invoke(id: String) = repository.addProviderById(id)
}
