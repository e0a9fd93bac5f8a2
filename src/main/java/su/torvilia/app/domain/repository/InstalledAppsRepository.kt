/*
 * Declares one suspending query that returns installed apps as InstalledApp entries.
 */
package su.torvilia.app.domain.repository

import su.torvilia.app.domain.model.InstalledApp

interface InstalledAppsRepository {
    suspend fun getInternetApps(): List<InstalledApp>
}
