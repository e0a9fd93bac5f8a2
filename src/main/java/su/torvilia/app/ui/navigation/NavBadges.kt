package su.torvilia.app.ui.navigation

/**
 * Private to this file, so nothing outside it can construct or read it.
 */
private data class NavBadges(
    val showUpdate: Boolean,
    val showLogErrors: Boolean,
)
