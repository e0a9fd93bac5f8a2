package su.torvilia.app.ui

import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import su.torvilia.app.core.AppEvent
import su.torvilia.app.core.AppEventBus
import su.torvilia.app.core.SnackbarNotifier
import su.torvilia.app.data.update.AppUpdateManager
import su.torvilia.app.domain.model.AppUpdateState
import su.torvilia.app.domain.model.VersionInfo
import su.torvilia.app.domain.usecase.CheckUpdateUseCase
import su.torvilia.app.i18n.LocaleService

/**
 * Tracks the available app update and drives its download and install
 * through [AppUpdateManager].
 *
 *  - Listens to [AppEventBus] for an [AppEvent.UpdateInfo] and stores its info.
 *  - Runs one [CheckUpdateUseCase] check when created.
 *  - Buttons: download or open the install dialog ([onUpdateClick]),
 *    close the dialog ([dismiss]), install ([install]).
 */
@HiltViewModel
class UpdateViewModel @Inject constructor(
    eventBus: AppEventBus,
    private val checkUpdateUseCase: CheckUpdateUseCase,
    private val appUpdateManager: AppUpdateManager,
    private val locale: LocaleService,
    private val snackbarNotifier: SnackbarNotifier
) : ViewModel() {

    private val _info = MutableStateFlow(VersionInfo())
    val info: StateFlow<VersionInfo> = _info.asStateFlow()

    // Install confirmation dialog.
    private val _dialogVisible = MutableStateFlow(false)
    val dialogVisible: StateFlow<Boolean> =
        _dialogVisible.asStateFlow()

    // Driven by [AppUpdateManager].
    val downloadState: StateFlow<AppUpdateState> = appUpdateManager.state

    init {
        viewModelScope.launch {
            eventBus.events.collect { event ->
                if (event is AppEvent.UpdateInfo) _info.value = event.info
            }
        }
        // One-off active update check; a failure is ignored.
        viewModelScope.launch {
            // A thrown failure becomes null and leaves the current info untouched. The event
            // collector also writes this value, and the later write wins.
            runCatching { checkUpdateUseCase() }
                .getOrNull()
                ?.let { _info.value = it }
        }
    }

    /**
     * Download-button click. Shows the install confirmation dialog when the
     * update is ready; otherwise starts the download via [download].
     */
    fun onUpdateClick() {
        val cur = downloadState.value
        // Only Ready opens the dialog; any other state, even one already downloading, calls
        // download again.
        if (cur is AppUpdateState.Ready) { _dialogVisible.value = true; return }
        download()
    }

    fun dismiss() {
        _dialogVisible.value = false
    }

    fun reportPermissionMissing() {
        snackbarNotifier.showError(locale.t("nav.update_error_permission"))
    }

    fun install() {
        _dialogVisible.value = false
        // Captured before launching, so the IO work uses the info as it was at the click, even if
        // an event replaces it meanwhile.
        val snapshot = _info.value
        viewModelScope.launch(Dispatchers.IO) {
            // Install runs only after ensureReady returns true; false stops here with the verify
            // error.
            if (!appUpdateManager.ensureReady(snapshot)) {
                snackbarNotifier.showError(locale.t("nav.update_error_verify")); return@launch
            }
            if (!appUpdateManager.install()) {
                snackbarNotifier.showError(locale.t("nav.update_error_install"))
            }
        }
    }

    private fun download() {
        val snapshot = _info.value
        viewModelScope.launch(Dispatchers.IO) {
            // No install follows here; once the state reaches Ready, the next click opens the
            // dialog.
            if (!appUpdateManager.ensureReady(snapshot)) {
                snackbarNotifier.showError(locale.t("nav.update_error_verify"))
            }
        }
    }
}
