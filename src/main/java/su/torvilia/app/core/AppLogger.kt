/*
 * Keeps the app's log in memory in a LogBuffer, stamping each entry with the time of day. info,
 * warn and error build a one-line message whose detail is passed through LogRedactor first.
 * appendRaw stores trimmed lines under any category and level. Every write and every clear
 * recomputes hasErrors from the buffer, so observers see the buffer's current state.
 */
package su.torvilia.app.core

import java.time.LocalTime
import java.time.format.DateTimeFormatter
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import su.torvilia.app.domain.model.LogEntry

@Singleton
class AppLogger @Inject constructor() {
    private val buffer = LogBuffer()
    private val timeFormat = DateTimeFormatter.ofPattern("HH:mm:ss")

    private val _hasErrors = MutableStateFlow(false)
    val hasErrors: StateFlow<Boolean> = _hasErrors.asStateFlow()

    /**
     * These three helpers always use the "app" category; other categories come only through
     * appendRaw.
     */
    fun info(component: String, action: String, detail: String = "") =
        append("app", "info", component, action, detail)

    fun warn(component: String, action: String, detail: String = "") =
        append("app", "warn", component, action, detail)

    fun error(component: String, action: String, detail: String = "") =
        append("app", "error", component, action, detail)

    /**
     * Blank or whitespace-only lines are dropped before anything is stored; the text is trimmed
     * but not redacted.
     */
    fun appendRaw(category: String, level: String, line: String) {
        val message = line.trim()
        if (message.isEmpty()) return
        val entry = newEntry(category, level, message)
        buffer.appendEntry(entry)
        syncHasErrors()
    }

    fun entries(): List<LogEntry> = buffer.entries()

    fun clear() {
        buffer.clear()
        syncHasErrors()
    }

    fun tail(category: String, n: Int): List<LogEntry> = buffer.tail(category, n)

    private fun append(category: String, level: String, component: String, action: String, detail: String) {
        val text = formatMessage(level, component, action, detail)
        val entry = newEntry(category, level, text)
        buffer.appendEntry(entry)
        syncHasErrors()
    }

    /**
     * The flag is read back from the buffer rather than set here, so clear resets it and it
     * follows whatever LogBuffer.hasErrors decides.
     */
    private fun syncHasErrors() {
        _hasErrors.value = buffer.hasErrors()
    }

    private fun formatMessage(
        level: String,
        component: String,
        action: String,
        detail: String,
    ): String {
        val safeDetail = LogRedactor.sanitizeAppMessage(detail.trim())
        return buildString {
            append(level.uppercase())
            append(' ')
            append(component)
            append(' ')
            append(action)
            // The detail and its leading space appear only if text is left after sanitizing; for
            // example, level "warn", component "Sync" and action "start" give "WARN Sync start".
            if (safeDetail.isNotEmpty()) {
                append(' ')
                append(safeDetail)
            }
        }
    }

    private fun newEntry(category: String, level: String, message: String): LogEntry {
        // Only the time of day is recorded, in the default zone as HH:mm:ss, and no date is kept.
        val time = LocalTime.now().format(timeFormat)
        return LogEntry(time = time, category = category, level = level, message = message)
    }
}
