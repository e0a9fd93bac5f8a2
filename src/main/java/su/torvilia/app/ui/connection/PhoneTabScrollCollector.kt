/*
 * Acts as a flow collector of PhoneTabAction values, so each action the collected flow emits runs
 * emit in turn. It shares subViewState with its owner: on pop-to-root it writes LIST, which
 * changes the shown sub-view; otherwise it only reads the current value to pick which of the four
 * scroll states to reset.
 */
package su.torvilia.app.ui.connection

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.flow.FlowCollector

import su.torvilia.app.ui.navigation.MainTab
import su.torvilia.app.ui.navigation.PhoneTabAction

/** Scrolls the Connection tab's current view to top; popToRoot returns to the list first. */
internal class PhoneTabScrollCollector(
    private val scrollState: ScrollState,
    private val providerScrollState: ScrollState,
    private val devicesScrollState: ScrollState,
    private val postsScrollState: ScrollState,
    private val subViewState: MutableState<ConnectionSubView>,
) : FlowCollector<PhoneTabAction> {
    override suspend fun emit(action: PhoneTabAction) {
        // Actions for any other tab return at once, leaving both scroll positions and the sub-view
        // untouched.
        if (action.tab != MainTab.CONNECTION) return
        if (action.popToRoot) {
            subViewState.value = ConnectionSubView.LIST
            scrollState.scrollTo(0)
        } else {
            when (subViewState.value) {
                ConnectionSubView.LIST -> scrollState.scrollTo(0)
                ConnectionSubView.PROVIDER -> providerScrollState.scrollTo(0)
                ConnectionSubView.DEVICES -> devicesScrollState.scrollTo(0)
                ConnectionSubView.POSTS -> postsScrollState.scrollTo(0)
            }
        }
    }
}
