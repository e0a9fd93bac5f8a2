/*
 * Synchronously returns the direct rule strings held by SettingsRepository, with no
 * transformation.
 */
package su.torvilia.app.domain.usecase

import javax.inject.Inject
import su.torvilia.app.domain.repository.SettingsRepository

class GetDirectRulesUseCase @Inject constructor(
    private val repository: SettingsRepository
) {
    operator fun invoke() = repository.getDirectRules()
}
