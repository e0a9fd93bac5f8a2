/*
 * Exposes the log repository's hasErrors flow directly to the UI, with no mapping or extra state
 * held in this view model.
 */
package su.torvilia.app.ui.logs

import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.StateFlow
import su.torvilia.app.domain.repository.LogRepository

@HiltViewModel
class LogsBadgeViewModel @Inject constructor(
    logRepository: LogRepository,
) : ViewModel() {

    val hasErrors: StateFlow<Boolean> = logRepository.hasErrors
}
