/*
 * Provides one app-wide hot stream of snackbar messages. Callers post errors or successes, and UI
 * collectors of messages receive them in order.
 */
package su.torvilia.app.core

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

const val SnackbarDefaultDurationMs = 5000L

@Singleton
class SnackbarNotifier @Inject constructor() {
    /**
     * There is no replay and there are 8 extra slots, so tryEmit never suspends. With 8 messages
     * pending, the oldest is dropped. Messages posted while no one collects are lost.
     */
    private val _messages = MutableSharedFlow<SnackbarMessage>(
        extraBufferCapacity = 8,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    val messages: SharedFlow<SnackbarMessage> = _messages.asSharedFlow()

    fun showError(message: String) {
        emit(message, SnackbarKind.Error, SnackbarDefaultDurationMs)
    }

    fun showSuccess(message: String, durationMs: Long = SnackbarDefaultDurationMs) {
        emit(message, SnackbarKind.Success, durationMs)
    }

    private fun emit(message: String, kind: SnackbarKind, durationMs: Long) {
        // The message is trimmed first, so whitespace-only messages are never emitted.
        val text = message.trim()
        if (text.isEmpty()) return
        _messages.tryEmit(SnackbarMessage(text, kind, durationMs))
    }
}
