/*
 * Forwards a provider id to ProviderRepository.deleteProvider, suspends until the repository
 * answers, and returns its ApiResult.
 */
package su.torvilia.app.domain.usecase

import javax.inject.Inject
import su.torvilia.app.domain.repository.ProviderRepository

class DeleteProviderUseCase @Inject constructor(
    private val repository: ProviderRepository
) {
    suspend operator fun invoke(providerId: String) = repository.deleteProvider(providerId)
}
