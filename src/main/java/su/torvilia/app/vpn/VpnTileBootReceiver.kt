package su.torvilia.app.vpn

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.service.quicksettings.TileService

/**
 * Boot receiver that asks the platform, via
 * [android.service.quicksettings.TileService.requestListeningState], to refresh
 * the VPN tile's state after the device has booted.
 */
class VpnTileBootReceiver : BroadcastReceiver() {
  override fun onReceive(context: Context, intent: Intent?) {
    // Ignores every other action, and a null intent too.
    if (intent?.action != Intent.ACTION_BOOT_COMPLETED) return
    // Refreshes only XbitVpnTileService, the tile this component names.
    TileService.requestListeningState(
      context,
      ComponentName(context, XbitVpnTileService::class.java),
    )
  }
}
