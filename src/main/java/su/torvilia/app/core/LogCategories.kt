/*
 * Fixed category keys used to group log entries.
 */
package su.torvilia.app.core

/**
 * Log category names.
 */
object LogCategories {
    const val APP: String = "app"
    const val XRAY: String = "xray"
    const val TUN: String = "tun"
}
