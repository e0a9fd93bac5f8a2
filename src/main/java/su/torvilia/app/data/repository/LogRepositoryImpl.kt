/*
 * Exposes the app logger's records as the log repository, delegating the error flag, entry list
 * and clearing to one shared AppLogger.
 */
package su.torvilia.app.data.repository

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.StateFlow
import su.torvilia.app.core.AppLogger
import su.torvilia.app.domain.model.LogEntry
import su.torvilia.app.domain.repository.LogRepository

@Singleton
class LogRepositoryImpl @Inject constructor(
    private val logger: AppLogger,
) : LogRepository {
    /**
     * Shares the logger's own flow, so clearing through it updates observers.
     */
    override val hasErrors: StateFlow<Boolean> = logger.hasErrors
    override fun getEntries(): List<LogEntry> = logger.entries()
    override fun clearLogs() = logger.clear()
}
