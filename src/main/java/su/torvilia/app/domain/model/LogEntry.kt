/*
 * Serializable log record: id defaults to zero, and the other four fields are required.
 */
package su.torvilia.app.domain.model

import kotlinx.serialization.Serializable

@Serializable
data class LogEntry(
    val id: Long = 0,
    val time: String,
    val category: String,
    val level: String,
    val message: String
)
