/*
 * Supplies the single OkHttpClient shared across the app.
 */
package su.torvilia.app.di

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import java.util.concurrent.TimeUnit
import javax.inject.Singleton
import okhttp3.OkHttpClient
import su.torvilia.app.core.Constants

@Module
@InstallIn(SingletonComponent::class)
object NetworkModule {
    @Provides
    @Singleton
    fun provideOkHttpClient(): OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(Constants.CONTEXT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .callTimeout(Constants.CONTEXT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .readTimeout(Constants.REQUEST_TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .writeTimeout(Constants.REQUEST_TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .build()
}
