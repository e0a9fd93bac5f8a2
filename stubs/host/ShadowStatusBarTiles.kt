/*
 * Only records each request; the system would bind the tile service.
 */
package su.torvilia.app.host

import android.app.StatusBarManager
import android.content.ComponentName
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Host stand-in (Robolectric shadow) for the system status bar's side of
 * TileService.requestListeningState, which Robolectric does not provide: it records which tile
 * services asked to be bound, as the status bar would note them.
 */
@Implements(StatusBarManager::class)
class ShadowStatusBarTiles {
    @Implementation
    fun requestTileServiceListeningState(component: ComponentName) {
        requested += component
    }

    companion object {
        val requested = mutableListOf<ComponentName>()
    }
}
