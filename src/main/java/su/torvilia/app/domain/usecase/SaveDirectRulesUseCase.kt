/*
 * Forwards the direct rule list to SettingsRepository.saveDirectRules as is; no filtering or
 * checking of entries happens here.
 */
package su.torvilia.app.domain.usecase

import su.torvilia.app.domain.repository.SettingsRepository
import javax.inject.Inject

class SaveDirectRulesUseCase @Inject constructor(
    private val repository: SettingsRepository
) {
    operator fun invoke(rules: List<String>) {
        repository.saveDirectRules(rules)
    }
}
