/*
 * Passes snackbar requests straight to an injected SnackbarNotifier and shows that notifier's
 * message stream to the UI.
 */
package su.torvilia.app.ui

import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.SharedFlow
import su.torvilia.app.core.SnackbarDefaultDurationMs
import su.torvilia.app.core.SnackbarMessage
import su.torvilia.app.core.SnackbarNotifier

@HiltViewModel
class SnackbarViewModel @Inject constructor(
    private val notifier: SnackbarNotifier
) : ViewModel() {

    /**
     * This is the notifier's own flow, so it also carries messages that other users of the same
     * notifier post.
     */
    val messages: SharedFlow<SnackbarMessage> = notifier.messages

    fun showError(message: String) = notifier.showError(message)
    /**
     * Only success messages take a duration.
     */
    fun showSuccess(message: String, durationMs: Long = SnackbarDefaultDurationMs) = notifier.showSuccess(message, durationMs)
}
