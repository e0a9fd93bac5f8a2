/*
 * Declares reading and clearing log entries, plus a StateFlow flag for errors.
 */
package su.torvilia.app.domain.repository

import kotlinx.coroutines.flow.StateFlow
import su.torvilia.app.domain.model.LogEntry

interface LogRepository {
    fun getEntries(): List<LogEntry>
    val hasErrors: StateFlow<Boolean>
    fun clearLogs()
}
