/*
 * Hosts the Compose UI and forwards the data URI of every incoming intent to the injected
 * DeepLinkQueue.
 */
package su.torvilia.app

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import su.torvilia.app.core.deeplink.DeepLinkQueue
import su.torvilia.app.ui.XbitApp
import su.torvilia.app.ui.theme.XbitTheme

@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {

    @Inject lateinit var deepLinkQueue: DeepLinkQueue

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Covers the launch intent; an intent without data submits nothing.
        intent?.data?.let(deepLinkQueue::submit)
        setContent {
            XbitTheme {
                XbitApp()
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes later intent reads return this newest intent instead of the launch one.
        setIntent(intent)
        intent.data?.let(deepLinkQueue::submit)
    }
}
