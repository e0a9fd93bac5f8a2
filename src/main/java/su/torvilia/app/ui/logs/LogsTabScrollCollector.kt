package su.torvilia.app.ui.logs

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector
import su.torvilia.app.ui.navigation.MainTab
import su.torvilia.app.ui.navigation.PhoneTabAction

/** По действию вкладки LOGS включает follow-tail и прокручивает список логов к первому элементу. */
internal class LogsTabScrollCollector(
    private val listState: LazyListState,
    private val followTail: MutableState<Boolean>,
) : FlowCollector<PhoneTabAction> {
    override suspend fun emit(value: PhoneTabAction) {
        // Actions for other tabs are ignored, so they leave follow-tail and scroll position as
        // they are.
        if (value.tab != MainTab.LOGS) return
        // Follow-tail is switched on before the scroll, and it stays on even if the scroll is
        // cancelled.
        followTail.value = true
        listState.scrollToItem(0)
    }
}
