/*
 * Holds the logs screen state: the current entries, refreshed by polling the repository only while
 * something collects entries, and the errors-only flag read from settings. Clearing wipes the
 * repository and reloads entries at once. Changing the flag goes through the settings update use
 * case rather than being set here directly.
 */
package su.torvilia.app.ui.logs

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import su.torvilia.app.domain.model.AppSettings
import su.torvilia.app.domain.model.LogEntry
import su.torvilia.app.domain.repository.LogRepository
import su.torvilia.app.domain.usecase.ObserveSettingsUseCase
import su.torvilia.app.domain.usecase.UpdateSettingsUseCase

@HiltViewModel
class LogsViewModel @Inject constructor(
    private val logRepository: LogRepository,
    observeSettings: ObserveSettingsUseCase,
    private val updateSettings: UpdateSettingsUseCase,
) : ViewModel() {

    private val settings: StateFlow<AppSettings> = observeSettings()

    /**
     * Started eagerly, so the flag stays current even with no collectors; the initial value is the
     * settings snapshot taken at construction.
     */
    val logsErrorsOnly: StateFlow<Boolean> = settings
        .map { it.logsErrorsOnly }
        .stateIn(viewModelScope, SharingStarted.Eagerly, settings.value.logsErrorsOnly)

    private val _entries = MutableStateFlow(emptyList<LogEntry>())
    val entries: StateFlow<List<LogEntry>> = _entries.asStateFlow()

    init {
        // Активное опрашивание списка логов только пока экран подписан на [entries]:
        // пока у `_entries` есть подписчики, список перечитывается раз в секунду,
        // без подписчиков опрос останавливается.
        viewModelScope.launch {
            _entries.subscriptionCount
                .map { it > 0 }
                .distinctUntilChanged()
                .collectLatest { active ->
                    if (!active) return@collectLatest
                    while (true) {
                        _entries.value = logRepository.getEntries()
                        delay(POLL_INTERVAL_MS)
                    }
                }
        }
    }

    fun clear() {
        logRepository.clearLogs()
        // Reloads at once instead of waiting up to POLL_INTERVAL_MS for the next poll, and also
        // updates entries when no one is subscribed and polling is stopped.
        _entries.value = logRepository.getEntries()
    }

    fun setLogsErrorsOnly(value: Boolean) {
        updateSettings { it.copy(logsErrorsOnly = value) }
    }

    private companion object {
        const val POLL_INTERVAL_MS = 1_000L
    }
}
