/*
 * Passes a mode string and a package-name list to SettingsRepository.saveAppPackages as given;
 * neither is checked or altered here.
 */
package su.torvilia.app.domain.usecase

import su.torvilia.app.domain.repository.SettingsRepository
import javax.inject.Inject

class SaveAppPackagesUseCase @Inject constructor(
    private val repository: SettingsRepository
) {
    operator fun invoke(mode: String, packages: List<String>) {
        repository.saveAppPackages(mode, packages)
    }
}
