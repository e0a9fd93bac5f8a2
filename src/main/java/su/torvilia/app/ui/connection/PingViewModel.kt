package su.torvilia.app.ui.connection

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import su.torvilia.app.data.connection.ConnectionStore
import su.torvilia.app.data.vpn.ServerPinger
import su.torvilia.app.domain.model.PingState
import su.torvilia.app.domain.model.PingType
import su.torvilia.app.domain.model.ServerProfile

@HiltViewModel
class PingViewModel @Inject constructor(
    private val pinger: ServerPinger,
    store: ConnectionStore,
) : ViewModel() {

    /** Текущий набор выборок по индексу сервера; индексы без записи — ещё не меряли. */
    private val _states = MutableStateFlow<Map<Int, PingState>>(emptyMap())
    val states: StateFlow<Map<Int, PingState>> = _states.asStateFlow()

    private var job: Job? = null
    /** Поколение замера: результат от отменённого запуска не просочится в актуальный. */
    private var run = 0

    init {
        // Смена провайдера/подписки обесценивает замеры: серверы другие.
        viewModelScope.launch {
            // The first emitted id also triggers clear().
            store.selectedProvider.map { it?.providerId }.distinctUntilChanged().collect { clear() }
        }
    }

    /** Замерить пачку серверов. Уже замеренные — перемеряют. */
    fun pingAll(servers: List<ServerProfile>, type: PingType) {
        val run = startRun()
        // Loading entries left by a cancelled run would never complete, so they are removed. Done
        // results for other servers stay, and this batch is marked Loading. With duplicate
        // indices, the last one wins.
        _states.update { old -> old.filterValues { it !is PingState.Loading } + servers.associate { it.index to PingState.Loading } }
        job = viewModelScope.launch {
            // Каждый сервер в своей корутине, но одновременно не больше MAX_PARALLEL проверок.
            val semaphore = Semaphore(MAX_PARALLEL)
            for (server in servers) {
                launch {
                    semaphore.withPermit {
                        val result = pinger.ping(server, type)
                        // The local run was captured at launch and the property is the current
                        // generation. A ping that finishes after a newer run or a clear() has
                        // started is dropped instead of overwriting fresh state.
                        if (this@PingViewModel.run == run) _states.update { it + (server.index to PingState.Done(result)) }
                    }
                }
            }
        }
    }

    /** Сбросить замеры (смена провайдера). */
    fun clear() {
        startRun()
        // Goes through startRun() so that in-flight results can't refill the emptied map.
        _states.value = emptyMap()
    }

    private fun startRun(): Int {
        job?.cancel()
        job = null
        // Bumping the generation invalidates every coroutine launched by earlier runs, even ones
        // that ignore cancellation.
        return ++run
    }

    private companion object {
        /** Одновременных проверок. */
        const val MAX_PARALLEL = 3
    }
}
