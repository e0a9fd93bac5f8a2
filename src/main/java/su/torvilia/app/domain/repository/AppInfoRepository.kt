/*
 * Declares the single suspending update check, which returns a VersionInfo.
 */
package su.torvilia.app.domain.repository

import su.torvilia.app.domain.model.VersionInfo

interface AppInfoRepository {
    suspend fun checkUpdate(): VersionInfo
}
