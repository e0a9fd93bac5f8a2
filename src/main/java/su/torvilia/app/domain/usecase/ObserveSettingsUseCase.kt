/*
 * Returns the SettingsRepository's StateFlow of AppSettings unchanged, so every caller shares one
 * flow; reading value gives the current settings without collecting.
 */
package su.torvilia.app.domain.usecase

import kotlinx.coroutines.flow.StateFlow
import su.torvilia.app.domain.model.AppSettings
import su.torvilia.app.domain.repository.SettingsRepository
import javax.inject.Inject

class ObserveSettingsUseCase @Inject constructor(
    private val repository: SettingsRepository
) {
    operator fun invoke(): StateFlow<AppSettings> {
        return repository.state
    }
}
