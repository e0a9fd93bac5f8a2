/*
 * Wraps the connection, settings and logs screens as fixed composable lambdas for the main tabs.
 */
package su.torvilia.app.ui.navigation

import androidx.compose.runtime.Composable
import su.torvilia.app.ui.connection.ConnectionScreen
import su.torvilia.app.ui.logs.LogsScreen
import su.torvilia.app.ui.settings.SettingsScreen

/**
 * Shared screen contents for the main tabs of the navigation host.
 */
public object MainTabScreens {
  /**
   * Each screen lambda is built once and reused, so recomposing the host does not allocate a new
   * one.
   */
  internal val connectionScreen: @Composable () -> Unit = {
     ConnectionScreen()
  }

  /**
   * Calls SettingsScreen with no arguments.
   */
  internal val settingsScreen: @Composable () -> Unit = {
     SettingsScreen()
  }

  /**
   * Calls LogsScreen with no arguments.
   */
  internal val logsScreen: @Composable () -> Unit = {
     LogsScreen()
  }
}
