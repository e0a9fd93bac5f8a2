/*
 * Synchronously returns the block rule strings held by SettingsRepository, with no transformation.
 */
package su.torvilia.app.domain.usecase

import javax.inject.Inject
import su.torvilia.app.domain.repository.SettingsRepository

class GetBlockRulesUseCase @Inject constructor(
    private val repository: SettingsRepository
) {
    operator fun invoke() = repository.getBlockRules()
}
