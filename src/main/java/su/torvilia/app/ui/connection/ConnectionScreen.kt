package su.torvilia.app.ui.connection

import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import su.torvilia.app.domain.model.Subscription
import su.torvilia.app.ui.connection.components.ConfirmDialog
import su.torvilia.app.ui.connection.components.ImportKeyDialog
import su.torvilia.app.ui.i18n.t
import su.torvilia.app.ui.navigation.PhoneTabActionViewModel
import su.torvilia.app.ui.provider.ProviderScreen
import su.torvilia.app.ui.provider.ProviderViewModel

@Composable
fun ConnectionScreen() {
    val providerVm: ProviderViewModel = hiltViewModel()
    val postsVm: PostsViewModel = hiltViewModel()
    val connectionVm: ConnectionViewModel = hiltViewModel()
    val devicesVm: DevicesViewModel = hiltViewModel()
    val scope = rememberCoroutineScope()
    val activity = LocalContext.current as ComponentActivity
    // Tab actions are shared across the activity, not scoped to this screen
    val tabActionVm: PhoneTabActionViewModel = hiltViewModel(activity)

    // Each sub-view keeps its own scroll state, so switching views keeps every position.
    val scrollState = rememberScrollState()
    val providerScrollState = rememberScrollState()
    val devicesScrollState = rememberScrollState()
    val postsScrollState = rememberScrollState()

    val postsState by postsVm.state.collectAsStateWithLifecycle()
    // Only the sub-view survives configuration changes and recreation. The dialog flags and the
    // pending subscription use remember and reset.
    var subView by rememberSaveable { mutableStateOf(ConnectionSubView.LIST) }
    var showDeleteProvider by remember { mutableStateOf(false) }
    var subscriptionToDelete by remember { mutableStateOf<Subscription?>(null) }
    var showImportKey by remember { mutableStateOf(false) }
    var importKeyLoading by remember { mutableStateOf(false) }

    val provider by providerVm.selectedProvider.collectAsStateWithLifecycle()
    val pendingDeepLink by providerVm.pendingDeepLink.collectAsStateWithLifecycle()

    // This runs each time the screen enters composition, not once per process.
    LaunchedEffect(Unit) { providerVm.initConnection() }

    // The effect is keyed on Unit, so it is never restarted. Reading subView through the state
    // delegate still picks the scroll state of whichever sub-view is showing when each tab action
    // arrives.
    LaunchedEffect(Unit) {
        tabActionVm.actions.collect {
            val target = when (subView) {
                ConnectionSubView.LIST -> scrollState
                ConnectionSubView.PROVIDER -> providerScrollState
                ConnectionSubView.DEVICES -> devicesScrollState
                ConnectionSubView.POSTS -> postsScrollState
            }
            target.animateScrollTo(0)
        }
    }

    // Any new pending deep link forces the list view, including one arriving while a sub-view is
    // open. The effect re-runs only when the value changes.
    LaunchedEffect(pendingDeepLink) {
        if (pendingDeepLink != null) subView = ConnectionSubView.LIST
    }

    // On the list view, system back is not intercepted here. Every other sub-view returns to the
    // list.
    BackHandler(enabled = subView != ConnectionSubView.LIST) {
        subView = ConnectionSubView.LIST
    }

    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        when (subView) {
            ConnectionSubView.LIST -> ConnectionList(
                providerVm = providerVm,
                connectionVm = connectionVm,
                scrollState = scrollState,
                onImportKey = { showImportKey = true },
                onBack = {
                    subView = ConnectionSubView.PROVIDER
                },
                onSubscriptionSelected = {
                    devicesVm.selectSubscription(it)
                    subView = ConnectionSubView.DEVICES
                },
                onOpenImport = {
                    if (provider != null) {
                        // This asks for confirmation only when a provider is selected. With no
                        // provider the callback does nothing.
                        showDeleteProvider = true
                    }
                },
                onSubscriptionDetails = { subscriptionToDelete = it },
                postsUiState = postsState,
                onPostsReturn = {
                    subView = ConnectionSubView.POSTS
                },
            )
            ConnectionSubView.PROVIDER -> {
                val prov = provider
                if (prov == null) {
                    // The switch back to the list happens in an effect rather than during
                    // composition. This branch draws nothing for that frame.
                    LaunchedEffect(Unit) { subView = ConnectionSubView.LIST }
                } else {
                    ProviderScreen(
                        provider = prov,
                        onBack = { subView = ConnectionSubView.LIST },
                        providerVm = providerVm,
                        scrollState = providerScrollState,
                    )
                }
            }
            ConnectionSubView.DEVICES -> {
                // These flows are collected only while the devices view is composed.
                val header by devicesVm.header.collectAsStateWithLifecycle()
                val devices by devicesVm.devices.collectAsStateWithLifecycle()
                val loading by devicesVm.loading.collectAsStateWithLifecycle()
                val deletingHwid by devicesVm.deletingHwid.collectAsStateWithLifecycle()
                DevicesScreen(
                    provider = provider,
                    header = header,
                    devices = devices,
                    loading = loading,
                    deletingHwid = deletingHwid,
                    onBack = { subView = ConnectionSubView.LIST },
                    onDeleteDevice = { devicesVm.requestDeleteDevice(it) },
                    scrollState = devicesScrollState,
                )
            }
            ConnectionSubView.POSTS -> {
                // Leaving is keyed on visibility, so hiding the posts while this view is open
                // returns to the list. PostsScreen is composed only while the posts are visible.
                LaunchedEffect(postsState.visible) {
                    if (!postsState.visible) subView = ConnectionSubView.LIST
                }
                if (postsState.visible) {
                    PostsScreen(
                        provider = provider,
                        state = postsState,
                        onBack = { subView = ConnectionSubView.LIST },
                        onInput = { postsVm.setInputValue(it) },
                        scrollState = postsScrollState,
                    )
                }
            }
        }

        if (showImportKey) {
            ImportKeyDialog(
                isLoading = importKeyLoading,
                onConfirm = { key ->
                    importKeyLoading = true
                    scope.launch {
                        // On failure the dialog stays open with its input so the user can retry.
                        // Only success closes it.
                        providerVm.importKey(key).fold(
                            onSuccess = {
                                importKeyLoading = false
                                showImportKey = false
                            },
                            onFailure = { importKeyLoading = false },
                        )
                    }
                },
                onDismiss = { showImportKey = false },
            )
        }

        if (showDeleteProvider) {
            ConfirmDialog(
                title = t("provider.delete_title"),
                message = t("provider.delete_confirm"),
                onConfirm = {
                    scope.launch {
                        providerVm.deleteProvider()
                        // The dialog closes only after deleteProvider returns.
                        showDeleteProvider = false
                    }
                },
                onDismiss = { showDeleteProvider = false },
            )
        }

        subscriptionToDelete?.let { subscription ->
            ConfirmDialog(
                title = t("connection.delete_subscription_title"),
                message = t("connection.delete_subscription_confirm"),
                onConfirm = {
                    scope.launch {
                        providerVm.deleteSubscription(subscription.id)
                        // The subscription is cleared only after the delete call returns. The id
                        // comes from the value captured when the dialog was composed.
                        subscriptionToDelete = null
                    }
                },
                onDismiss = { subscriptionToDelete = null },
            )
        }
    }
}
