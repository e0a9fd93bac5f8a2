/*
 * Tracks overlapping sync operations and publishes the key of the latest one still running, or
 * IDLE when none are. start returns an id that the caller later passes to end. reset clears
 * everything at once. A single lock guards the id counter, the list and every status update.
 */
package su.torvilia.app.core

import java.util.concurrent.locks.ReentrantLock

import javax.inject.Inject
import javax.inject.Singleton

import kotlin.concurrent.withLock

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

@Singleton
class SyncStatus @Inject constructor() {

    private data class Entry(val id: Int, val key: String)

    private var seq = 0
    private val lock = ReentrantLock()
    private val active = mutableListOf<Entry>()

    private val _status = MutableStateFlow(IDLE)
    val status: StateFlow<String> = _status.asStateFlow()

    fun start(key: String): Int = lock.withLock {
        // Ids count up from 1, and the new key shows at once even while older operations remain
        // active.
        val id = ++seq
        active.add(Entry(id, key))
        _status.value = key
        id
    }

    fun end(id: Int) {
        lock.withLock {
            val index = active.indexOfFirst { it.id == id }
            if (index >= 0) active.removeAt(index)
            // An unknown or already ended id leaves the list unchanged but still republishes the
            // last key. For example, start A (1), start B (2), then end(2) shows A.
            _status.value = active.lastOrNull()?.key ?: IDLE
        }
    }

    fun reset() {
        lock.withLock {
            active.clear()
            _status.value = IDLE
        }
    }

    companion object {
        const val IDLE = "sync.idle"
    }
}
