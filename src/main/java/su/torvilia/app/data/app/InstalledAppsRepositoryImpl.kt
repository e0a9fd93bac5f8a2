/*
 * Lists the installed apps that declare the INTERNET permission, leaving out this app itself. Each
 * app gets a trimmed label, and the list is sorted. The package query runs on the IO dispatcher
 * and selects its PackageManager overload by SDK level.
 */
package su.torvilia.app.data.app

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import su.torvilia.app.domain.model.InstalledApp
import su.torvilia.app.domain.repository.InstalledAppsRepository

@Singleton
class InstalledAppsRepositoryImpl @Inject constructor(
    @ApplicationContext private val context: Context,
) : InstalledAppsRepository {

    override suspend fun getInternetApps(): List<InstalledApp> = withContext(Dispatchers.IO) {
        val pm = context.packageManager
        val selfPackage = context.packageName
        // A package with null requestedPermissions counts as not requesting INTERNET. Sorting uses
        // the lowercased label, so ordering ignores case.
        queryPackages(pm)
            .asSequence()
            .filter { it.packageName != selfPackage }
            .filter { info ->
                info.requestedPermissions?.contains(android.Manifest.permission.INTERNET) == true
            }
            .map { info ->
                val label = info.applicationInfo?.let { appInfo ->
                    pm.getApplicationLabel(appInfo).toString().trim()
                }.orEmpty()
                // An empty or missing label falls back to the package name.
                InstalledApp(
                    packageName = info.packageName,
                    label = label.ifEmpty { info.packageName },
                )
            }
            .sortedBy { it.label.lowercase() }
            .toList()
    }

    /**
     * GET_PERMISSIONS is needed so that requestedPermissions is filled in for the filter. From API
     * 33 (TIRAMISU), the PackageInfoFlags overload is used, and older versions use the deprecated
     * int overload.
     */
    private fun queryPackages(pm: PackageManager) =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            pm.getInstalledPackages(
                PackageManager.PackageInfoFlags.of(PackageManager.GET_PERMISSIONS.toLong()),
            )
        } else {
            @Suppress("DEPRECATION")
            pm.getInstalledPackages(PackageManager.GET_PERMISSIONS)
        }
}
