/*
 * Lets code outside injection pull the AppIconLoader from the singleton component, which
 * implements this interface.
 */
package su.torvilia.app.di

import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import su.torvilia.app.ui.components.AppIconLoader

@EntryPoint
@InstallIn(SingletonComponent::class)
interface AppIconEntryPoint {
    fun appIconLoader(): AppIconLoader
}
