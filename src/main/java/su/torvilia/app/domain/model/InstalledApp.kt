/*
 * Pairs a package name with a label; both are required and compared by value.
 */
package su.torvilia.app.domain.model

data class InstalledApp(val packageName: String, val label: String)
