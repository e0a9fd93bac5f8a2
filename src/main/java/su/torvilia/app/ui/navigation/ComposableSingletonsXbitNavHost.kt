package su.torvilia.app.ui.navigation

import androidx.compose.runtime.Composable
import su.torvilia.app.ui.connection.ConnectionScreen
import su.torvilia.app.ui.logs.LogsScreen
import su.torvilia.app.ui.settings.SettingsScreen

/**
 * Shared screen contents for the main tabs of the navigation host.
 */
public object ComposableSingletonsXbitNavHostKt {
  /**
   * Each screen lambda is built once and reused, so recomposing the host does not allocate a new
   * one.
   */
  internal val `lambda$1848479054`: @Composable () -> Unit = {
     ConnectionScreen()
  }

  internal val `lambda$1600341495`: @Composable () -> Unit = {
     SettingsScreen()
  }

  internal val `lambda$738037334`: @Composable () -> Unit = {
     LogsScreen()
  }
}
