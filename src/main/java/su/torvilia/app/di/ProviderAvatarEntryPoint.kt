/*
 * Lets code outside injection pull the ProviderLogoLoader from the singleton component, which
 * implements this interface.
 */
package su.torvilia.app.di

import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import su.torvilia.app.ui.components.ProviderLogoLoader

@EntryPoint
@InstallIn(SingletonComponent::class)
interface ProviderAvatarEntryPoint {
    fun providerLogoLoader(): ProviderLogoLoader
}
