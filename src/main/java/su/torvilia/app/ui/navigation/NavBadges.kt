package su.torvilia.app.ui.navigation

/**
 * The badges of the main shells' tabs, derived in MainShell.kt.
 */
internal data class NavBadges(
    val showUpdate: Boolean,
    val showLogErrors: Boolean,
)
