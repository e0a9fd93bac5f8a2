/*
 * Exposes the app shell's session, locale, deep-link and provider-error state as flows, and turns
 * app-wide bus events into UI reactions. The two session flags come from use cases and are merged
 * into hasSession, while pendingDeepLink and providerLastError hand through the queue's and
 * store's flows unchanged. An init collector sends bus events either to a snackbar or to
 * requireAccount. The action methods delegate to use cases and the connection store.
 */
package su.torvilia.app.ui

import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import su.torvilia.app.core.AppEvent
import su.torvilia.app.core.AppEventBus
import su.torvilia.app.core.SnackbarNotifier
import su.torvilia.app.core.deeplink.DeepLink
import su.torvilia.app.core.deeplink.DeepLinkQueue
import su.torvilia.app.data.connection.ConnectionStore
import su.torvilia.app.domain.usecase.GetCurrentEmailUseCase
import su.torvilia.app.domain.usecase.LogoutUseCase
import su.torvilia.app.domain.usecase.ObserveAuthenticatedUseCase
import su.torvilia.app.domain.usecase.ObserveIsGuestUseCase
import su.torvilia.app.domain.usecase.ObserveSettingsUseCase
import su.torvilia.app.domain.usecase.UpdateLocaleUseCase
import su.torvilia.app.i18n.LocaleService

@HiltViewModel
class AppShellViewModel @Inject constructor(
    val locale: LocaleService,
    observeAuthenticated: ObserveAuthenticatedUseCase,
    observeIsGuest: ObserveIsGuestUseCase,
    observeSettings: ObserveSettingsUseCase,
    private val updateLocaleUseCase: UpdateLocaleUseCase,
    private val getCurrentEmailUseCase: GetCurrentEmailUseCase,
    private val logoutUseCase: LogoutUseCase,
    deepLinkQueue: DeepLinkQueue,
    private val connectionStore: ConnectionStore,
    private val eventBus: AppEventBus,
    private val snackbarNotifier: SnackbarNotifier,
) : ViewModel() {
    val authenticated: StateFlow<Boolean> = observeAuthenticated()
    val isGuest: StateFlow<Boolean> = observeIsGuest()
    /**
     * True when the user is either signed in or a guest, e.g. authenticated=false and isGuest=true
     * gives true; the initial value is computed from both current values so it is right before
     * combine first emits.
     */
    val hasSession: StateFlow<Boolean> = combine(authenticated, isGuest) { a, g ->
        a || g
    }.stateIn(viewModelScope, SharingStarted.Eagerly, authenticated.value || isGuest.value)
    val pendingDeepLink: StateFlow<DeepLink?> = deepLinkQueue.pending
    val providerLastError: StateFlow<String?> = connectionStore.lastError
    /**
     * Eager sharing keeps the locale current from construction; the seed reads the settings'
     * current value so the first read is never stale.
     */
    val lang: StateFlow<String> = observeSettings()
        .map { it.locale }
        .stateIn(viewModelScope, SharingStarted.Eagerly, observeSettings().value.locale)

    /**
     * Флоу запросов аккаунта, получаемых из [AppEvent.RequireAccount].
     * replay=0, extraBufferCapacity=1; DROP_OLDEST гарантирует неблокирующий tryEmit.
     */
    private val _requireAccount = MutableSharedFlow<Unit>(
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    /**
     * With replay 0, an emission made while nothing collects is lost, and a late collector does
     * not see earlier requests.
     */
    val requireAccount: SharedFlow<Unit> = _requireAccount.asSharedFlow()

    init {
        viewModelScope.launch {
            // Runs for the view model's lifetime; event kinds other than these two are ignored.
            eventBus.events.collect { event ->
                when (event) {
                    is AppEvent.SessionExpired ->
                        snackbarNotifier.showError(locale.t("auth.session_lost"))
                    is AppEvent.RequireAccount ->
                        _requireAccount.tryEmit(Unit)
                    else -> Unit
                }
            }
        }
    }

    /**
     * No local state changes here; lang picks up the new value once the settings flow emits it.
     */
    fun setLocale(value: String) {
        updateLocaleUseCase(value)
    }

    /**
     * Read on each call rather than observed, so the result can change between calls.
     */
    fun email(): String? = getCurrentEmailUseCase()

    fun logout() {
        // Runs in viewModelScope, so it is cancelled if the view model is cleared before it
        // finishes.
        viewModelScope.launch { logoutUseCase() }
    }

    fun clearProviderError() {
        // providerLastError is the store's own flow, so it reflects this reset.
        connectionStore.clearError()
    }
}
