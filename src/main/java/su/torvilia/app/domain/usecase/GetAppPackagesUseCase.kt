/*
 * Synchronously reads the package list stored under the given mode through
 * SettingsRepository.getAppPackages.
 */
package su.torvilia.app.domain.usecase

import javax.inject.Inject
import su.torvilia.app.domain.repository.SettingsRepository

class GetAppPackagesUseCase @Inject constructor(
    private val repository: SettingsRepository
) {
    operator fun invoke(mode: String) =
        repository.getAppPackages(mode)
}
