package su.torvilia.app.ui.connection

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import su.torvilia.app.data.vpn.VpnDiagnoseRunner
import su.torvilia.app.domain.model.DiagnoseStepEvent
import su.torvilia.app.domain.model.DiagnoseStepId
import su.torvilia.app.domain.model.DiagnoseStepState
import javax.inject.Inject

/**
 * Керує запуском і відміною діагностики. Зміна стану кроку: [applyStep].
 */
class DiagnoseViewModel @Inject constructor(
    private val runner: VpnDiagnoseRunner,
) : ViewModel() {

    private val _steps = MutableStateFlow(emptySteps())
    val steps: StateFlow<List<DiagnoseStepState>> = _steps.asStateFlow()

    private val _running = MutableStateFlow(false)
    val running: StateFlow<Boolean> = _running.asStateFlow()

    private var job: Job? = null
    @Volatile
    private var run: Int = 0

    /** Скидає всі кроки до початкового стану і запускає діагностику. Повторний запуск скидає попередній. */
    fun start() {
        // Taking a new run number first makes any older job's finally block see a mismatch, so it
        // cannot set running to false while this run is active.
        val startRun = ++run
        job?.cancel()
        job = null
        // Скидаємо стан рушія перед новим запуском.
        runner.cancel()
        // Resetting before launch keeps results from the previous run out of the new one.
        _steps.value = emptySteps()
        _running.value = true
        job = viewModelScope.launch(Dispatchers.IO) {
            try {
                runner.diagnose(::applyStep)
            } finally {
                // Лише актуальний запуск знімає прапорець виконання.
                if (run == startRun) {
                    _running.value = false
                }
            }
        }
    }

    /** Скасовує поточну діагностику. */
    fun cancel() {
        run++ // робить поточний запуск start() неактуальним, щоб він не змінив [running]
        job?.cancel()
        job = null
        runner.cancel()
        _running.value = false
    }

    override fun onCleared() {
        cancel()
        super.onCleared()
    }

    /** Атомарно накладає [DiagnoseStepEvent] на відповідний крок; інші кроки лишаються як є. */
    private fun applyStep(event: DiagnoseStepEvent) {
        // applyStep runs on the IO dispatcher; update retries the transform if another update
        // lands first, so concurrent events are not lost.
        _steps.update { current ->
            current.map { state ->
                if (state.id == event.id) state.copy(status = event.status, detail = event.detail)
                else state
            }
        }
    }

    companion object {
        /**
         * One state per id, in the order of DiagnoseStepId.ALL.
         */
        private fun emptySteps(): List<DiagnoseStepState> =
            DiagnoseStepId.ALL.map { DiagnoseStepState(it) }
    }
}
