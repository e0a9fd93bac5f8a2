package su.torvilia.app.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import su.torvilia.app.core.Constants
import su.torvilia.app.domain.model.SubscriptionMeta

object FormatUtils {
  private const val INFINITY = "∞" // U+221E

  /** Formats a byte count with an automatically chosen unit. */
  fun formatBytes(bytes: Long): String {
    // Negative counts render as zero in the smallest unit.
    if (bytes < 0) return "0 ${Constants.BYTE_UNITS[0]}"
    var value = bytes.toDouble()
    var idx = 0
    // Stops at the last unit, so very large values stay in the top unit instead of indexing past
    // the array. For example, 1536 gives 1.5 after one division, at index 1.
    while (value >= 1024.0 && idx < Constants.BYTE_UNITS.size - 1) {
      value /= 1024.0
      idx += 1
    }
    val decimals = when {
      // Plain bytes and three-digit values get no decimals. For example, 1536 bytes prints as
      // "1.50" with the unit at index 1.
      value >= 100 || idx == 0 -> 0
      value >= 10 -> 1
      else -> 2
    }
    // Locale.US keeps the decimal separator a dot whatever the device locale.
    val formatted = "%.${decimals}f".format(Locale.US, value)
    return "$formatted ${Constants.BYTE_UNITS[idx]}"
  }

  /** `1.2 GB / 30 GB` or `1.2 GB / ∞` when total bytes <= 0. */
  fun formatTraffic(meta: SubscriptionMeta): String {
    val used = formatBytes(meta.uploadBytes + meta.downloadBytes)
    val total = meta.totalBytes
    return if (total <= 0) "$used / $INFINITY" else "$used / ${formatBytes(total)}"
  }

  /** `dd.MM.yyyy` for positive unix seconds, `∞` otherwise. */
  fun formatDate(unixSeconds: Long): String {
    if (unixSeconds <= 0) return INFINITY
    val fmt = SimpleDateFormat("dd.MM.yyyy", Locale.US)
    // Converts seconds to the milliseconds Date expects. The output uses the device's default time
    // zone.
    return fmt.format(Date(unixSeconds * 1000L))
  }

  /** Pads a non-negative int as `0..9 -> "0N"`, else as-is. */
  fun pad(value: Int): String = if (value < 10) "0$value" else value.toString()

  /** uptime in HH:MM:SS. Negative inputs clamp to zero. */
  fun formatUptime(totalSeconds: Long): String {
    val safe = totalSeconds.coerceAtLeast(0)
    // For example, 3725 gives 01:02:05. Hours above 99 print with all their digits.
    val hours = (safe / 3600).toInt()
    val minutes = ((safe % 3600) / 60).toInt()
    val secs = (safe % 60).toInt()
    return "${pad(hours)}:${pad(minutes)}:${pad(secs)}"
  }

  /** int or `∞` for nullable counts. */
  fun infOrNum(value: Int?): String = value?.toString() ?: INFINITY
}
