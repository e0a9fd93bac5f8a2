/*
 * Forwards the locale string to SettingsRepository.updateLocale without checking its format or
 * whether it is empty.
 */
package su.torvilia.app.domain.usecase

import su.torvilia.app.domain.repository.SettingsRepository
import javax.inject.Inject

class UpdateLocaleUseCase @Inject constructor(
    private val repository: SettingsRepository
) {
    operator fun invoke(locale: String) {
        repository.updateLocale(locale)
    }
}
