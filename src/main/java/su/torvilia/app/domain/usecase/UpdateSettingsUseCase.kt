/*
 * Passes a transform of AppSettings to SettingsRepository.update, handing over the function itself
 * rather than a finished value, so the repository applies it.
 */
package su.torvilia.app.domain.usecase

import su.torvilia.app.domain.model.AppSettings
import su.torvilia.app.domain.repository.SettingsRepository
import javax.inject.Inject

class UpdateSettingsUseCase @Inject constructor(
    private val repository: SettingsRepository
) {
    operator fun invoke(transform: (AppSettings) -> AppSettings) {
        repository.update(transform)
    }
}
