/*
 * Holds a requested tab and its popToRoot flag as one emitted action.
 */
package su.torvilia.app.ui.navigation

data class PhoneTabAction(val tab: MainTab, val popToRoot: Boolean)
