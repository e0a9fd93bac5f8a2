/*
 * Runs AppInfoRepository.checkUpdate as a suspending call and returns the VersionInfo it yields.
 */
package su.torvilia.app.domain.usecase

import javax.inject.Inject
import su.torvilia.app.domain.repository.AppInfoRepository

class CheckUpdateUseCase @Inject constructor(
    private val repository: AppInfoRepository
) {
    suspend operator fun invoke() = repository.checkUpdate()
}
