/*
 * Scrolls the settings tab after a tab-bar action. A re-selection that pops to root resets the
 * sub-view to MAIN and scrolls it up; otherwise only the shown sub-view's own state scrolls to the
 * top. Actions for other tabs return at once.
 */
package su.torvilia.app.ui.settings

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState

import su.torvilia.app.ui.navigation.MainTab
import su.torvilia.app.ui.navigation.PhoneTabAction

internal suspend fun scrollSettingsAfterTabSelection(
    action: PhoneTabAction,
    scrollState: ScrollState,
    rulesScrollState: ScrollState,
    appsListState: LazyListState,
    subView: MutableState<SettingsSubView>,
) {
    // Actions for other tabs leave every settings state untouched.
    if (action.tab != MainTab.SETTINGS) return
    // Re-selecting the tab always lands on MAIN at offset 0, whichever sub-view was open.
    if (action.popToRoot) {
        // Tab re-selected: return to the main view, since the sub-views live
        // in the same composable, and scroll it to the top.
        subView.value = SettingsSubView.MAIN
        // scrollTo suspends, so this returns only after the scroll has finished.
        scrollState.scrollTo(0)
        return
    }
    // Only the sub-view being shown scrolls to the top, and the current sub-view is kept.
    when (subView.value) {
        SettingsSubView.MAIN -> scrollState.scrollTo(0)
        SettingsSubView.RULES -> rulesScrollState.scrollTo(0)
        // The lazy list scrolls by item index, not by pixel offset like the two ScrollStates.
        SettingsSubView.APPS -> appsListState.scrollToItem(0)
    }
}
