/*
 * Pairs each of the three main tabs with its route and title key.
 */
package su.torvilia.app.ui.navigation

enum class MainTab(val route: String, val titleKey: String) {
    CONNECTION(Routes.CONNECTION, "nav.connection"),
    SETTINGS(Routes.SETTINGS, "nav.settings"),
    LOGS(Routes.LOGS, "nav.logs"),
}
