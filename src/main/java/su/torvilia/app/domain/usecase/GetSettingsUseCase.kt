/*
 * Returns the current AppSettings from SettingsRepository.get as a single value rather than the
 * observable state flow.
 */
package su.torvilia.app.domain.usecase

import javax.inject.Inject
import su.torvilia.app.domain.repository.SettingsRepository

class GetSettingsUseCase @Inject constructor(
    private val repository: SettingsRepository
) {
    operator fun invoke() = repository.get()
}
