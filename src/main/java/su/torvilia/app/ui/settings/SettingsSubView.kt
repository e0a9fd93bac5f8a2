package su.torvilia.app.ui.settings

/**
 * Switches between the main Settings view and a sub-screen in the same
 * composable.
 */
internal enum class SettingsSubView { MAIN, RULES, APPS }
