/*
 * Exposes the connection state held in ConnectionStore as StateFlows for the provider,
 * subscription and server screens, and passes user actions to the provider-list, posts, selection,
 * subscription and commerce coordinators. Several flows are derived here: the server list, the
 * selected server, and the collapsed keys and node loads for the selected provider. Each derived
 * flow starts eagerly in viewModelScope, so its value can be read even when nothing is collecting
 * it. A collector on the event bus, started in init, reloads subscriptions when a matching update
 * event arrives.
 */
package su.torvilia.app.ui.provider

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import su.torvilia.app.core.AppEvent
import su.torvilia.app.core.AppEventBus
import su.torvilia.app.core.deeplink.DeepLink
import su.torvilia.app.core.deeplink.DeepLinkQueue
import su.torvilia.app.data.connection.ConnectionStore
import su.torvilia.app.data.posts.PostsCoordinator
import su.torvilia.app.data.provider.CommerceCoordinator
import su.torvilia.app.data.provider.ProviderListCoordinator
import su.torvilia.app.data.provider.ProviderSelection
import su.torvilia.app.data.provider.SubscriptionCoordinator
import su.torvilia.app.domain.model.ApiResult
import su.torvilia.app.domain.model.ImportKeyResult
import su.torvilia.app.domain.model.PaymentResult
import su.torvilia.app.domain.model.Provider
import su.torvilia.app.domain.model.ServerProfile
import su.torvilia.app.domain.model.Subscription
import su.torvilia.app.domain.usecase.ObserveSettingsUseCase

/**
 * Узкий VM для экранов, которые работают с провайдерами / подписками /
 * серверами: отдаёт данные из `ConnectionStore` и передаёт операции
 * в соответствующие координаторы.
 */
class ProviderViewModel @Inject constructor(
    private val store: ConnectionStore,
    private val eventBus: AppEventBus,
    private val providerList: ProviderListCoordinator,
    private val posts: PostsCoordinator,
    private val selection: ProviderSelection,
    private val subscriptionCoordinator: SubscriptionCoordinator,
    private val commerce: CommerceCoordinator,
    deepLinkQueue: DeepLinkQueue,
    observeSettings: ObserveSettingsUseCase
) : ViewModel() {

    /**
     * The settings flow is created once, and the collapsed-keys flow below combines it with the
     * selected provider.
     */
    private val settings = observeSettings()

    // --- Provider state ---

    val providers: StateFlow<List<Provider>> = store.providers
    val selectedProvider: StateFlow<Provider?> = store.selectedProvider
    val subscriptions: StateFlow<List<Subscription>> = store.subscriptions
    val selectedIndex: StateFlow<Int> = store.selectedIndex
    val loading: StateFlow<Boolean> = store.loading
    val lastError: StateFlow<String?> = store.lastError
    val pendingDeepLink: StateFlow<DeepLink?> = deepLinkQueue.pending
    /**
     * The lookup key is the trimmed provider id, so a provider id of " p1 " reads the entry for
     * "p1". A null provider or blank id gives an empty set, and so does a missing entry because of
     * orEmpty. toSet removes duplicate keys from the stored list.
     */
    val collapsedSubscriptionKeys: StateFlow<Set<String>> =
        combine(settings, store.selectedProvider) { appSettings, provider ->
            val key = provider?.providerId?.trim().orEmpty()
            if (key.isEmpty()) {
                emptySet()
            } else {
                appSettings.collapsedSubscriptionsByProvider[key].orEmpty().toSet()
            }
        }.stateIn(viewModelScope, SharingStarted.Eagerly, emptySet())

    // --- Servers (flatMap subscriptions, selectedIndex-matched) ---

    val servers: StateFlow<List<ServerProfile>> = store.subscriptions
        .map { subs -> subs.flatMap { it.servers } }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /**
     * Servers are matched on their own index field, not on their position in the flattened list.
     * For example, with server indexes 3 and 7 and selectedIndex 7, this picks the second server.
     * If no index matches, the value is null.
     */
    val selectedServer: StateFlow<ServerProfile?> = combine(
        servers,
        store.selectedIndex
    ) { serverList, idx ->
        serverList.firstOrNull { it.index == idx }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /**
     * Uses the same trimmed-id rule as the collapsed keys. A null provider, a blank id or a
     * provider with no entry gives an empty map.
     */
    val nodeLoads: StateFlow<Map<String, Double>> = combine(
        store.selectedProvider,
        store.nodeLoadsByProvider
    ) { provider, byProvider ->
        val key = provider?.providerId?.trim().orEmpty()
        if (key.isEmpty()) {
            emptyMap()
        } else {
            byProvider[key] ?: emptyMap()
        }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyMap())

    init {
        // На `AppEvent.SubscriptionsUpdated` для текущего провайдера (или когда
        // провайдер не выбран) обновляем список его подписок из сети.
        viewModelScope.launch {
            // The collector lives as long as viewModelScope. It reads selectedProvider.value when
            // each event arrives, not when collection starts.
            eventBus.events.collect { event ->
                if (event is AppEvent.SubscriptionsUpdated) {
                    // Both ids are trimmed before they are compared, so "a" and " a" match. A
                    // blank current id is handled the same way as having no provider selected.
                    val currentProviderId = selectedProvider.value?.providerId?.trim().orEmpty()
                    val eventProviderId = event.providerId.trim()
                    if (currentProviderId.isEmpty() || currentProviderId == eventProviderId) {
                        subscriptionCoordinator.refreshCurrentProviderSubscriptions(
                            true,
                            "sync.load_subscriptions_network",
                        )
                    }
                }
            }
        }
    }

    // --- Provider methods ---

    suspend fun initConnection() {
        providerList.initConnection()
    }

    suspend fun refreshProviders() {
        // Refreshing providers first calls the posts coordinator and then the provider-list
        // coordinator, in that order.
        posts.refreshSelectedAsync()
        providerList.refreshProviders()
    }

    suspend fun selectProvider(provider: Provider, forceRefresh: Boolean) {
        providerList.selectProvider(provider, forceRefresh)
    }

    suspend fun importKey(link: String): ImportKeyResult = providerList.importKey(link)

    suspend fun deleteProvider(): ApiResult = providerList.deleteProvider()

    /**
     * Both server calls are made directly, without a coroutine. switchServer returns the
     * coordinator's Boolean result unchanged.
     */
    fun selectServer(index: Int) = subscriptionCoordinator.selectServer(index)

    fun switchServer(index: Int): Boolean = subscriptionCoordinator.switchServer(index)

    /**
     * The screen reads collapsed state from collapsedSubscriptionKeys, which is built from
     * settings, not from the selection coordinator.
     */
    fun toggleSubscriptionCollapsed(source: String) =
        selection.toggleSubscriptionCollapsed(source)

    suspend fun deleteSubscription(source: String): ApiResult =
        providerList.deleteSubscription(source)

    // --- Commerce methods ---

    suspend fun buySubscription(providerId: String, tariffId: String, months: Int): PaymentResult =
        commerce.buySubscription(providerId, tariffId, months)

    /**
     * Unlike buySubscription, traffic purchases and extensions are identified by subscription
     * source, not by provider id. All three return the commerce coordinator's PaymentResult as is.
     */
    suspend fun buyTraffic(source: String, tariffId: String, traffic: Double): PaymentResult =
        commerce.buyTraffic(source, tariffId, traffic)

    suspend fun extendSubscription(source: String, tariffId: String, months: Int): PaymentResult =
        commerce.extendSubscription(source, tariffId, months)
}
