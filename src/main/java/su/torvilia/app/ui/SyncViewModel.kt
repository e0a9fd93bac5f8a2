package su.torvilia.app.ui

import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.StateFlow
import su.torvilia.app.core.SyncStatus

/** Exposes the current sync status to the UI. */
@HiltViewModel
class SyncViewModel @Inject constructor(syncStatus: SyncStatus) : ViewModel() {
    /**
     * Passed straight through from SyncStatus; this view model keeps no status of its own.
     */
    val status: StateFlow<String> = syncStatus.status
}
