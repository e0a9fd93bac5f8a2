package su.torvilia.app.util

import android.app.UiModeManager
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext

/**
 * Detects whether the app is running on an Android TV / Leanback device.
 *
 * Checks UI mode first, then system features. Either signal is sufficient.
 */
fun isTvDevice(context: Context): Boolean {
  val uiModeManager = context.getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager
  // A missing UiModeManager falls through to the feature checks instead of failing.
  if (uiModeManager?.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION) return true

  val pm = context.packageManager
  @Suppress("DEPRECATION")
  return pm.hasSystemFeature(PackageManager.FEATURE_LEANBACK) ||
    pm.hasSystemFeature("android.hardware.type.television")
}

/** Remembers and returns TV detection result for the current composition. */
@Composable
fun rememberIsTv(): Boolean {
  val context = LocalContext.current
  // Computed once for this composition with no keys, so the check does not run again on
  // recomposition.
  return remember { isTvDevice(context) }
}
