/*
 * Hands the block rule list to SettingsRepository.saveBlockRules unchanged; an empty list is
 * passed on like any other.
 */
package su.torvilia.app.domain.usecase

import su.torvilia.app.domain.repository.SettingsRepository
import javax.inject.Inject

class SaveBlockRulesUseCase @Inject constructor(
    private val repository: SettingsRepository
) {
    operator fun invoke(rules: List<String>) {
        repository.saveBlockRules(rules)
    }
}
