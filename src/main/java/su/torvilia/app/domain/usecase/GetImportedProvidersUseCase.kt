/*
 * Returns the repository's imported providers synchronously, unlike the suspending getProviders
 * lookup.
 */
package su.torvilia.app.domain.usecase

import javax.inject.Inject
import su.torvilia.app.domain.repository.ProviderRepository

class GetImportedProvidersUseCase @Inject constructor(
    private val repository: ProviderRepository
) {
    operator fun invoke() = repository.getImportedProviders()
}
