package su.torvilia.app.ui.logs

import su.torvilia.app.domain.model.LogEntry

/** Ключ элемента списка по его индексу. */
internal class ItemKeyFunction(
    private val key: (LogEntry) -> Any,
    private val items: List<LogEntry>,
) : (Int) -> Any {
    /**
     * The index must be within items. Keys must be unique, because Compose lazy lists reject
     * duplicates.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
