/*
 * Handles PackageInstaller status broadcasts for an app update and passes each status code to the
 * update manager, which it gets through a Hilt entry point. When the installer needs the user to
 * confirm, it starts the confirmation intent that the installer supplied.
 */
package su.torvilia.app.core

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import androidx.core.content.IntentCompat
import dagger.hilt.android.EntryPointAccessors
import su.torvilia.app.di.AppUpdateEntryPoint

class AppUpdateInstallReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        if (intent == null || intent.action != ACTION_INSTALL_STATUS) return
        // If the status extra is missing, it is treated as STATUS_FAILURE.
        val status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE)
        val manager = EntryPointAccessors.fromApplication(context, AppUpdateEntryPoint::class.java).appUpdateManager()
        manager.onInstallStatus(status)
        if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
            val confirmIntent = IntentCompat.getParcelableExtra(intent, Intent.EXTRA_INTENT, Intent::class.java)
            confirmIntent?.let {
                // A receiver's context is not an Activity, so NEW_TASK is required; if the launch
                // fails, the error is swallowed.
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                runCatching { context.startActivity(it) }
            }
        }
    }

    companion object {
        const val ACTION_INSTALL_STATUS = "su.torvilia.app.update.INSTALL_STATUS"
    }
}
