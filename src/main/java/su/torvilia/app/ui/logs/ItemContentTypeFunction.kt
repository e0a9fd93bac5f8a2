/*
 * Adapts a per-entry content-type function to index lookup by reading the entry at that index in
 * items.
 */
package su.torvilia.app.ui.logs

import su.torvilia.app.domain.model.LogEntry

internal class ItemContentTypeFunction(
    private val contentType: (LogEntry) -> Any?,
    private val items: List<LogEntry>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
