/*
 * Holds the connection state as observable StateFlows: providers, the selected provider, its
 * subscriptions, the selected server index, a loading flag, the last error and per-provider node
 * loads. Each setter replaces one value directly. mutate runs a suspending block under a single
 * mutex, so multi-step updates such as ConnectionBootstrap's run one at a time. Setters called
 * outside mutate do not take the mutex. An index of -1 means no server is selected, and reset
 * returns every flow to its initial value.
 */
package su.torvilia.app.data.connection

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import su.torvilia.app.domain.model.Provider
import su.torvilia.app.domain.model.ServerProfile
import su.torvilia.app.domain.model.Subscription

@Singleton
class ConnectionStore @Inject constructor() {
    private val mutationMutex = Mutex()

    private val _providers = MutableStateFlow<List<Provider>>(emptyList())
    val providers: StateFlow<List<Provider>> = _providers.asStateFlow()

    private val _selectedProvider = MutableStateFlow<Provider?>(null)
    val selectedProvider: StateFlow<Provider?> = _selectedProvider.asStateFlow()

    private val _subscriptions = MutableStateFlow<List<Subscription>>(emptyList())
    val subscriptions: StateFlow<List<Subscription>> = _subscriptions.asStateFlow()

    private val _selectedIndex = MutableStateFlow(-1)
    val selectedIndex: StateFlow<Int> = _selectedIndex.asStateFlow()

    private val _loading = MutableStateFlow(false)
    val loading: StateFlow<Boolean> = _loading.asStateFlow()

    private val _lastError = MutableStateFlow("")
    val lastError: StateFlow<String> = _lastError.asStateFlow()

    private val _nodeLoadsByProvider = MutableStateFlow<Map<String, Map<String, Double>>>(emptyMap())
    val nodeLoadsByProvider: StateFlow<Map<String, Map<String, Double>>> = _nodeLoadsByProvider.asStateFlow()

    /**
     * The kotlinx Mutex is not reentrant, so a block that calls mutate again suspends forever.
     */
    suspend fun <T> mutate(block: suspend () -> T): T = mutationMutex.withLock { block() }

    /**
     * Recomputed on every call by concatenating each subscription's servers in subscription order.
     * It is empty when there are no subscriptions.
     */
    fun servers(): List<ServerProfile> =
        _subscriptions.value.flatMap { it.servers }

    fun setProviders(value: List<Provider>) {
        _providers.value = value
    }

    fun setProvidersWithImported(value: List<Provider>, imported: List<Provider>) {
        // Replaces all imported entries with the given list. For example, value [A, B(imported)]
        // with imported [C] gives [A, C].
        _providers.value = value.filter { !it.imported } + imported
    }

    fun setSelectedProvider(value: Provider?) {
        _selectedProvider.value = value
    }

    fun setSubscriptions(value: List<Subscription>) {
        _subscriptions.value = value
    }

    fun setSelectedIndex(value: Int) {
        _selectedIndex.value = value
    }

    fun setLoading(value: Boolean) {
        _loading.value = value
    }

    fun setError(value: String) {
        _lastError.value = value
    }

    fun clearError() {
        _lastError.value = ""
    }

    /**
     * Ids are trimmed and blank ones are ignored. A second call for the same id replaces its map.
     * update retries atomically, so concurrent calls for different providers keep both entries.
     */
    fun setNodeLoads(providerId: String, loads: Map<String, Double>) {
        val key = providerId.trim()
        if (key.isEmpty()) return
        _nodeLoadsByProvider.update { it + (key to loads) }
    }

    fun clearNodeLoads(providerId: String) {
        val key = providerId.trim()
        if (key.isEmpty()) return
        // Leaves the map unchanged when the key is absent.
        _nodeLoadsByProvider.update { current ->
            if (!current.containsKey(key)) current else current - key
        }
    }

    fun clearAllNodeLoads() {
        _nodeLoadsByProvider.value = emptyMap()
    }

    fun reset() {
        _providers.value = emptyList()
        _selectedProvider.value = null
        _subscriptions.value = emptyList()
        _selectedIndex.value = -1
        _loading.value = false
        _lastError.value = ""
        _nodeLoadsByProvider.value = emptyMap()
    }
}
