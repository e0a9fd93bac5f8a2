package su.torvilia.app.domain.usecase

import su.torvilia.app.domain.model.ImportKeyResult
import su.torvilia.app.domain.repository.ProviderRepository
import javax.inject.Inject

class ImportKeyUseCase @Inject constructor(
    private val repository: ProviderRepository
) {
    /**
     * A null link is forwarded as empty, and the repository builds the result.
     */
    suspend operator fun invoke(link: String?): ImportKeyResult {
        return repository.importKey(link.orEmpty())
    }
}
