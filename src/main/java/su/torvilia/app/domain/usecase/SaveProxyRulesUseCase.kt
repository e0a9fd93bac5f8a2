/*
 * Passes the proxy rule list straight to SettingsRepository.saveProxyRules; entries, including an
 * empty list, are not checked here.
 */
package su.torvilia.app.domain.usecase

import su.torvilia.app.domain.repository.SettingsRepository
import javax.inject.Inject

class SaveProxyRulesUseCase @Inject constructor(
    private val repository: SettingsRepository
) {
    operator fun invoke(rules: List<String>) {
        repository.saveProxyRules(rules)
    }
}
