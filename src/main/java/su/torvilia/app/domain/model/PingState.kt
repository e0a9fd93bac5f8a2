/*
 * Ping progress: idle, loading, then done with milliseconds or null.
 */
package su.torvilia.app.domain.model

sealed interface PingState {
    data object Idle : PingState
    data object Loading : PingState
    data class Done(val ms: Long?) : PingState
}
