/*
 * Starts AppBootstrap once the application is created, after its fields have been injected.
 */
package su.torvilia.app

import android.app.Application
import dagger.hilt.android.HiltAndroidApp
import javax.inject.Inject
import su.torvilia.app.core.AppBootstrap

@HiltAndroidApp(Application::class)
class XbitApplication : Hilt_XbitApplication() {

    @Inject lateinit var appBootstrap: AppBootstrap

    override fun onCreate() {
        // super.onCreate injects appBootstrap first.
        super.onCreate()
        appBootstrap.start()
    }
}
