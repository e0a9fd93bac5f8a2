package su.torvilia.app.ui.logs

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import su.torvilia.app.domain.model.LogEntry

private class LogItemContent(
    private val items: List<LogEntry>,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index refers to the list captured at construction, not to any later one.
        LogLine(items[index])
    }
}
