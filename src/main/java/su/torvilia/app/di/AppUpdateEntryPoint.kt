/*
 * Lets code outside injection pull the AppUpdateManager from the singleton component, which
 * implements this interface.
 */
package su.torvilia.app.di

import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import su.torvilia.app.data.update.AppUpdateManager

@EntryPoint
@InstallIn(SingletonComponent::class)
interface AppUpdateEntryPoint {
    fun appUpdateManager(): AppUpdateManager
}
