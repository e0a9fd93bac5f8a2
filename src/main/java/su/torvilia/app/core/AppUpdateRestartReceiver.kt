/*
 * Once this app's package has been replaced by an update, asks the update manager to clear its
 * downloads. Any exception from the lookup or the cleanup is swallowed, so the broadcast ends
 * quietly.
 */
package su.torvilia.app.core

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import dagger.hilt.android.EntryPointAccessors
import su.torvilia.app.di.AppUpdateEntryPoint

class AppUpdateRestartReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        if (intent?.action != Intent.ACTION_MY_PACKAGE_REPLACED) return
        runCatching {
            EntryPointAccessors.fromApplication(context, AppUpdateEntryPoint::class.java)
                .appUpdateManager()
                .clearDownloads()
        }
    }
}
