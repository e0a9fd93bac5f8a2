/*
 * Renders the entry at a given index through LogLine, serving as the body of each lazy list item.
 */
package su.torvilia.app.ui.logs

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import su.torvilia.app.domain.model.LogEntry

internal class LogItemContent(
    private val items: List<LogEntry>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        LogLine(items[index])
    }
}
