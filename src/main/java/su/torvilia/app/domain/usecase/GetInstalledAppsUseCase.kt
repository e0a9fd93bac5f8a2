/*
 * Suspends on InstalledAppsRepository.getInternetApps and returns its InstalledApp list unchanged
 * to the caller.
 */
package su.torvilia.app.domain.usecase

import javax.inject.Inject
import su.torvilia.app.domain.repository.InstalledAppsRepository

class GetInstalledAppsUseCase @Inject constructor(
    private val repository: InstalledAppsRepository
) {
    suspend operator fun invoke() = repository.getInternetApps()
}
