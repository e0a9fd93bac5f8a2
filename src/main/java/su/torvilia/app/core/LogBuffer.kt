/*
 * Holds log entries in memory, grouped by category, with every access under one lock so appends
 * and reads from different threads don't interleave. Each append stamps a new id, trims its
 * category from the front to a fixed cap and keeps a running error count in step.
 */
package su.torvilia.app.core

import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

import su.torvilia.app.domain.model.LogEntry

class LogBuffer {
    private val lock = ReentrantLock()
    /**
     * Ids start at 1 and are not reset by clear.
     */
    private var nextId: Long = 0
    private var errorCount: Int = 0
    private val byCategory = mutableMapOf<String, MutableList<LogEntry>>()

    fun appendEntry(entry: LogEntry) {
        lock.withLock {
            nextId++
            val stored = entry.copy(id = nextId)
            val cat = stored.category
            val slice = byCategory.getOrPut(cat) { mutableListOf() }
            slice.add(stored)
            if (stored.level == "error") errorCount++
            // Keep at most 1000 entries per category.
            val drop = slice.size - MAX_LOG_LINES_PER_CATEGORY
            if (drop > 0) {
                repeat(drop) {
                    // The oldest entries go first, and each dropped error lowers the count so
                    // hasErrors only reflects entries still held.
                    val dropped = slice.removeAt(0)
                    if (dropped.level == "error" && errorCount > 0) errorCount--
                }
            }
        }
    }

    fun entries(): List<LogEntry> = lock.withLock {
        // The result is grouped by category in map order, not sorted by id.
        val merged = ArrayList<LogEntry>(byCategory.values.sumOf { it.size })
        for (s in byCategory.values) merged.addAll(s)
        merged
    }

    fun hasErrors(): Boolean = lock.withLock { errorCount > 0 }

    fun clear() {
        lock.withLock {
            byCategory.clear()
            errorCount = 0
        }
    }

    fun tail(category: String, n: Int): List<LogEntry> {
        return lock.withLock {
            val slice = byCategory[category] ?: return@withLock emptyList()
            if (slice.isEmpty()) return@withLock emptyList()
            // Example: with 5 entries and n = 3, start is 2 and the last three are returned; an n
            // above the size clamps start to 0.
            val start = (slice.size - n).coerceAtLeast(0)
            slice.subList(start, slice.size).toList()
        }
    }
}
