/*
 * Builds the connection tab: a host composable that switches between the server list and the
 * provider, devices and posts sub-views, and draws the key import and delete dialogs on top.
 * ConnectionScreen owns the sub-view state and the dialog flags and passes callbacks down into
 * ConnectionList. ConnectionList reads connection, provider, ping and diagnose state from view
 * models and turns taps into connect, disconnect or server-switch calls. Connecting goes through
 * VpnService.prepare: when the system returns an intent, a flag is stored, the permission activity
 * is launched, and onVpnPermissionResult reads and clears that flag before it connects. Smaller
 * composables draw the status header, the subscription groups, the server label and the diagnose
 * button.
 */
package su.torvilia.app.ui.connection

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.VpnService
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Build
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import su.torvilia.app.domain.model.PingState
import su.torvilia.app.domain.model.PingType
import su.torvilia.app.domain.model.PostsUiState
import su.torvilia.app.domain.model.Provider
import su.torvilia.app.domain.model.ServerProfile
import su.torvilia.app.domain.model.Subscription
import su.torvilia.app.domain.model.VpnState
import su.torvilia.app.ui.SnackbarViewModel
import su.torvilia.app.ui.components.SyncStatusText
import su.torvilia.app.ui.connection.components.ConfirmDialog
import su.torvilia.app.ui.connection.components.DiagnoseConfirmDialog
import su.torvilia.app.ui.connection.components.EmptyState
import su.torvilia.app.ui.connection.components.ImportKeyDialog
import su.torvilia.app.ui.connection.components.NewsPill
import su.torvilia.app.ui.connection.components.PowerButton
import su.torvilia.app.ui.connection.components.ProviderAnnounceBanner
import su.torvilia.app.ui.connection.components.ProviderHeaderRow
import su.torvilia.app.ui.connection.components.SubscriptionGroup
import su.torvilia.app.ui.connection.components.VpnDiagnoseDialog
import su.torvilia.app.ui.i18n.t
import su.torvilia.app.ui.navigation.PhoneTabActionViewModel
import su.torvilia.app.ui.provider.ProviderScreen
import su.torvilia.app.ui.provider.ProviderViewModel
import su.torvilia.app.ui.theme.XbitColors
import su.torvilia.app.ui.theme.mediumStyle
import su.torvilia.app.util.FormatUtils

/**
 * Top-level host for the tab. The enum held in subViewState picks what is drawn, and every
 * sub-view's back action sets it to LIST again. The three dialogs come after the when block inside
 * the same Box, so they are drawn over whichever sub-view is showing.
 */
@Composable
fun ConnectionScreen() {
    // providerVm and connectionVm are passed down into ConnectionList instead of being fetched
    // there again, so both levels work on the same instances.
    val providerVm: ProviderViewModel = hiltViewModel()
    val postsVm: PostsViewModel = hiltViewModel()
    val connectionVm: ConnectionViewModel = hiltViewModel()
    val devicesVm: DevicesViewModel = hiltViewModel()
    val scope = rememberCoroutineScope()
    // Precondition: the local context must itself be a ComponentActivity. Any other context, such
    // as a wrapper around the activity, makes this cast throw.
    val activity = LocalContext.current as ComponentActivity
    // Tab actions are shared across the activity, not scoped to this screen
    val tabActionVm: PhoneTabActionViewModel = hiltViewModel(activity)

    // Each sub-view has its own scroll state at this level, so going back to LIST keeps the list's
    // scroll position. The tab collector can also pick the state that matches the sub-view on
    // screen.
    val scrollState = rememberScrollState()
    val providerScrollState = rememberScrollState()
    val devicesScrollState = rememberScrollState()
    val postsScrollState = rememberScrollState()

    val postsState by postsVm.state.collectAsStateWithLifecycle()
    // rememberSaveable keeps the sub-view across configuration changes. The MutableState object is
    // kept as subViewState so the tab collector can read it outside composition. subView is the
    // delegated variable that the callbacks write.
    val subViewState = rememberSaveable { mutableStateOf(ConnectionSubView.LIST) }
    var subView by subViewState
    // These dialog flags use plain remember, so unlike the sub-view they are reset after a
    // configuration change. importLinkKey receives the two MutableState objects themselves, not
    // their current values.
    var showDeleteProvider by remember { mutableStateOf(false) }
    var subscriptionToDelete by remember { mutableStateOf<Subscription?>(null) }
    val showImportKey = remember { mutableStateOf(false) }
    val importKeyLoading = remember { mutableStateOf(false) }

    val provider by providerVm.selectedProvider.collectAsStateWithLifecycle()
    val pendingDeepLink by providerVm.pendingDeepLink.collectAsStateWithLifecycle()

    // Keyed on Unit, so it runs once when the screen first enters composition and is not repeated
    // on recomposition.
    LaunchedEffect(Unit) { providerVm.initConnection() }

    // The effect is keyed on Unit, so it is never restarted. The collector reads the sub-view state
    // when each tab action arrives, so it scrolls whichever sub-view is showing.
    LaunchedEffect(Unit) {
        tabActionVm.actions.collect(
            PhoneTabScrollCollector(scrollState, providerScrollState, devicesScrollState, postsScrollState, subViewState)
        )
    }

    // The effect re-runs whenever the pending deep link changes. A non-null value forces the list
    // back into view, and null leaves the current sub-view alone.
    LaunchedEffect(pendingDeepLink) {
        if (pendingDeepLink != null) subView = ConnectionSubView.LIST
    }

    // The handler is only enabled away from LIST, so a back press on the list itself goes on to
    // the next handler in the dispatcher.
    BackHandler(enabled = subView != ConnectionSubView.LIST) {
        subView = ConnectionSubView.LIST
    }

    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        when (subView) {
            // The list gets callbacks instead of the sub-view state, and each callback sets
            // subView. onOpenDevices first hands the tapped subscription to devicesVm, so the
            // devices view opens on that subscription. A delete-provider request with no provider
            // selected does nothing.
            ConnectionSubView.LIST -> ConnectionList(
                providerVm = providerVm,
                connectionVm = connectionVm,
                scrollState = scrollState,
                onImportManual = { showImportKey.value = true },
                onOpenProvider = {
                    subView = ConnectionSubView.PROVIDER
                },
                onOpenDevices = {
                    devicesVm.open(it)
                    subView = ConnectionSubView.DEVICES
                },
                onRequestDeleteProvider = {
                    if (provider != null) {
                        showDeleteProvider = true
                    }
                },
                onRequestDeleteSubscription = { subscriptionToDelete = it },
                postsState = postsState,
                onOpenPosts = {
                    subView = ConnectionSubView.POSTS
                },
            )
            ConnectionSubView.PROVIDER -> {
                // Copied to a local val because provider is a delegated property, which Kotlin
                // will not smart-cast to non-null.
                val prov = provider
                if (prov == null) {
                    // If the provider becomes null while this view is open, a one-shot effect
                    // switches back to LIST. The state write happens in an effect rather than
                    // directly during composition.
                    LaunchedEffect(Unit) { subView = ConnectionSubView.LIST }
                } else {
                    ProviderScreen(
                        provider = prov,
                        onBack = { subView = ConnectionSubView.LIST },
                        viewModel = providerVm,
                        scrollState = providerScrollState,
                    )
                }
            }
            ConnectionSubView.DEVICES -> {
                // These flows are collected only while DEVICES is shown, because their collectors
                // live inside this branch and leave composition with it.
                val header by devicesVm.header.collectAsStateWithLifecycle()
                val devices by devicesVm.devices.collectAsStateWithLifecycle()
                val loading by devicesVm.loading.collectAsStateWithLifecycle()
                val deletingHwid by devicesVm.deletingHwid.collectAsStateWithLifecycle()
                DevicesScreen(
                    provider = provider,
                    subscriptionHeader = header,
                    devices = devices,
                    loading = loading,
                    deletingHwid = deletingHwid,
                    onBack = { subView = ConnectionSubView.LIST },
                    onDelete = { devicesVm.delete(it) },
                    scrollState = devicesScrollState,
                )
            }
            ConnectionSubView.POSTS -> {
                // Keyed on visibility: if posts become hidden while this view is open, the effect
                // sends the user back to LIST. The posts screen is drawn only while visible, so
                // the hidden case shows nothing until the effect runs.
                LaunchedEffect(postsState.visible) {
                    if (!postsState.visible) subView = ConnectionSubView.LIST
                }
                if (postsState.visible) {
                    PostsScreen(
                        provider = provider,
                        state = postsState,
                        onBack = { subView = ConnectionSubView.LIST },
                        onRead = { postsVm.markRead(it) },
                        scrollState = postsScrollState,
                    )
                }
            }
        }

        // The dialog shows the loading flag while the import coroutine runs in the screen's scope.
        if (showImportKey.value) {
            ImportKeyDialog(
                importing = importKeyLoading.value,
                onImport = { key ->
                    scope.launch {
                        importLinkKey(providerVm, key, importKeyLoading, showImportKey)
                    }
                },
                onDismiss = { showImportKey.value = false },
            )
        }

        if (showDeleteProvider) {
            // The flag is cleared only after deleteProvider returns, so the dialog stays up during
            // the call. If the call throws, the flag stays set.
            ConfirmDialog(
                title = t("provider.delete_title"),
                text = t("provider.delete_confirm"),
                onConfirm = {
                    scope.launch {
                        deleteProvider(providerVm)
                        showDeleteProvider = false
                    }
                },
                onDismiss = { showDeleteProvider = false },
            )
        }

        // The dialog is shown exactly while subscriptionToDelete is non-null, and dismissing sets
        // it back to null.
        subscriptionToDelete?.let { subscription ->
            ConfirmDialog(
                title = t("connection.delete_subscription_title"),
                text = t("connection.delete_subscription_confirm"),
                onConfirm = {
                    scope.launch {
                        deleteSubscription(providerVm, subscription)
                        // The subscription is cleared only after the delete call returns. The source
                        // comes from the value captured when the dialog was composed.
                        subscriptionToDelete = null
                    }
                },
                onDismiss = { subscriptionToDelete = null },
            )
        }
    }
}

// Main connection screen body: wires the view models, state and dialogs together.
@Composable
private fun ConnectionList(
    providerVm: ProviderViewModel,
    connectionVm: ConnectionViewModel,
    scrollState: ScrollState,
    onImportManual: () -> Unit,
    onOpenProvider: () -> Unit,
    onOpenDevices: (Subscription) -> Unit,
    onRequestDeleteProvider: () -> Unit,
    onRequestDeleteSubscription: (Subscription) -> Unit,
    postsState: PostsUiState,
    onOpenPosts: () -> Unit,
) {
    val context = LocalContext.current
    // The snackbar view model is taken from the activity rather than this screen's owner, so
    // messages go through the activity-wide instance. It relies on the same ComponentActivity cast
    // as ConnectionScreen.
    val snackbarVm: SnackbarViewModel = hiltViewModel(context as ComponentActivity)
    val pingVm: PingViewModel = hiltViewModel()
    val diagnoseVm: DiagnoseViewModel = hiltViewModel()
    val scope = rememberCoroutineScope()
    val clipboard = LocalClipboardManager.current
    // The text is looked up during composition and captured by the copy callback below, which only
    // needs the finished string.
    val copyKeyToastText = t("connection.key_copied")

    // These are kept as State objects, not delegated values. Lambdas such as toggle and onSelect
    // read .value when they are called, not when they were built.
    val pingStates = pingVm.states.collectAsStateWithLifecycle()
    val diagnoseSteps = diagnoseVm.steps.collectAsStateWithLifecycle()
    val diagnoseRunning = diagnoseVm.running.collectAsStateWithLifecycle()
    val confirmDiagnose = remember { mutableStateOf(false) }
    val diagnoseDialog = remember { mutableStateOf(false) }

    val statusState = connectionVm.status.collectAsStateWithLifecycle()
    // Set to true before the permission request is launched. It is read back and cleared in
    // onVpnPermissionResult, where it becomes the switching argument of connect.
    val refreshNodesAfterConnect = remember { mutableStateOf(false) }

    val interactionLocked = connectionVm.interactionLocked.collectAsStateWithLifecycle()
    val providers = providerVm.providers.collectAsStateWithLifecycle()
    val selectedProvider = providerVm.selectedProvider.collectAsStateWithLifecycle()
    val subscriptions = providerVm.subscriptions.collectAsStateWithLifecycle()
    val selectedIndex = providerVm.selectedIndex.collectAsStateWithLifecycle()
    val selectedServer = providerVm.selectedServer.collectAsStateWithLifecycle()
    val loading = providerVm.loading.collectAsStateWithLifecycle()
    val collapsedSubscriptionKeys = providerVm.collapsedSubscriptionKeys.collectAsStateWithLifecycle()
    val nodeLoads = providerVm.nodeLoads.collectAsStateWithLifecycle()

    // Keyed on the error text. Clearing the error right after showing it changes the key back to
    // empty, so the same message arriving again later is shown again instead of being skipped.
    LaunchedEffect(statusState.value.lastError) {
        if (statusState.value.lastError.isNotEmpty()) {
            snackbarVm.showError(statusState.value.lastError)
            connectionVm.clearError()
        }
    }

    val isConnected = statusState.value.state == VpnState.CONNECTED
    val isConnecting = statusState.value.state == VpnState.CONNECTING
    // runningIndex marks a row as running only when the connected provider is the selected one,
    // and is -1 otherwise. Example: connected to provider A at index 2 while B is selected gives
    // -1; selecting A again gives 2. With no selection, the id is compared with an empty string.
    val runningIndex = if (isConnected && statusState.value.providerId == (selectedProvider.value?.providerId ?: "")) {
        statusState.value.selectedIndex
    } else {
        -1
    }
    // While connecting the button is disabled. While connected it is always enabled so the user
    // can disconnect. When idle it needs loading to be finished and a server to be selected.
    val toggleEnabled = if (isConnecting) false else if (isConnected) true else !loading.value && selectedServer.value != null

    val nowSec = remember { mutableStateOf(System.currentTimeMillis() / 1000L) }
    // The effect restarts whenever isConnected or startedAt changes. isConnected is a captured
    // val, so the loop ticks once a second for the whole run while connected, and exits at once in
    // a run started while disconnected.
    LaunchedEffect(isConnected, statusState.value.startedAt) {
        while (isConnected) {
            nowSec.value = System.currentTimeMillis() / 1000L
            delay(1000)
        }
    }
    // Uptime is the difference of two second counts: now 1000 and startedAt 940 give 60 seconds
    // for formatUptime. A startedAt of zero or less leaves the text empty.
    val uptime = if (isConnected && statusState.value.startedAt > 0) {
        FormatUtils.formatUptime(nowSec.value - statusState.value.startedAt)
    } else {
        ""
    }
    // The fallback name is 1-based, so selectedIndex 0 is shown as server 1.
    val serverName = if (!isConnected) "" else {
        if (statusState.value.selectedName.isNotEmpty()) {
            statusState.value.selectedName
        } else {
            t("connection.server_n", mapOf("n" to (statusState.value.selectedIndex + 1).toString()))
        }
    }
    // The connected provider's name is looked up by id among the loaded providers. An unknown id
    // gives an empty string, which ConnectedServerLabel then drops.
    val providerName = if (!isConnected) "" else {
        val pid = statusState.value.providerId
        providers.value.firstOrNull { it.providerId == pid }?.name.orEmpty()
    }

    // Remembered per connectionVm and context, so the result callback is not rebuilt on every
    // recomposition. It writes through the same refreshNodesAfterConnect state object that toggle
    // and switchServer set.
    val onResult = remember(connectionVm, context) {
        { result: ActivityResult ->
        onVpnPermissionResult(connectionVm, context, refreshNodesAfterConnect, result)
        }
    }
    val launcher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        onResult = onResult,
    )

    // Asks for the VPN permission first when the system requires it.
    fun toggle() {
        // Repeats the button's enabled check and adds the interaction lock, which is read at call
        // time.
        if (!toggleEnabled || interactionLocked.value) return
        if (isConnected) {
            connectionVm.disconnect(context)
        } else {
            // VpnService.prepare returns null when consent is already held. Otherwise its intent
            // is launched, and connect runs from onVpnPermissionResult only on RESULT_OK.
            val prepareIntent = VpnService.prepare(context)
            if (prepareIntent != null) {
                // The flag is set to true here even for a plain connect, so after consent is
                // granted, connect is called with switching set to true.
                refreshNodesAfterConnect.value = true
                launcher.launch(prepareIntent)
            } else connectionVm.connect(context)
        }
    }

    // Consent is checked only when already connected; otherwise prepareIntent is null and the
    // switch goes straight to providerVm.switchServer. When consent is needed, the server is only
    // selected, and the reconnect happens in the permission result callback.
    fun switchServer(idx: Int) {
        if (interactionLocked.value) return
        val prepareIntent = if (connectionVm.status.value.state == VpnState.CONNECTED) VpnService.prepare(context) else null
        if (prepareIntent != null) {
            providerVm.selectServer(idx)
            refreshNodesAfterConnect.value = true
            launcher.launch(prepareIntent)
        } else {
            providerVm.switchServer(idx)
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(scrollState)
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // ::toggle and ::switchServer resolve to the local functions above, which take precedence
        // over the private top-level functions of the same names.
        ConnectionStatusHeader(
            running = isConnected,
            connecting = isConnecting,
            canToggle = toggleEnabled,
            uptime = uptime,
            connectedProviderName = providerName,
            connectedServerName = serverName,
            onToggle = ::toggle,
            diagnoseEnabled = isConnected,
            onDiagnose = { confirmDiagnose.value = true },
            showNews = postsState.visible,
            unreadCount = postsState.unreadCount,
            onOpenPosts = onOpenPosts,
        )

        val selectedProviderValue = selectedProvider.value
        // Trimmed, so an announcement made only of whitespace counts as empty and hides the
        // banner.
        val announce = selectedProviderValue?.announce?.trim().orEmpty()

        ProviderHeaderRow(
            providers = providers.value,
            selectedProvider = selectedProviderValue,
            loading = loading.value,
            onSelect = remember(scope, selectedProvider, providerVm) {
                { p: Provider ->
                    if (p.providerId != selectedProvider.value?.providerId) {
                        scope.launch { selectProviderFromList(providerVm, p) }
                    }
                }
            },
            onImportFromClipboard = remember(scope, providerVm, clipboard) {
                {
                    scope.launch {
                        importKeyFromClipboard(providerVm, clipboard)
                    }
                }
            },
            onImportManual = onImportManual,
            onDelete = onRequestDeleteProvider,
            onOpenProvider = remember(onOpenProvider, selectedProvider) {
                { if (selectedProvider.value?.imported != true) onOpenProvider() }
            },
            onRefresh = remember(scope, providerVm) {
                {
                    scope.launch {
                        refreshProviders(providerVm)
                    }
                }
            },
        )

        if (selectedProviderValue?.imported != true && announce.isNotEmpty()) {
            ProviderAnnounceBanner(
                text = announce,
                modifier = Modifier.padding(bottom = 12.dp),
            )
        }

        // Remembered with its inputs as keys, so SubscriptionsSection gets the same callback
        // object across recompositions.
        val onKeyCopy = remember(snackbarVm, copyKeyToastText) { { snackbarVm.showSuccess(copyKeyToastText) } }

        SubscriptionsSection(
            providerVm = providerVm,
            pingVm = pingVm,
            subscriptions = subscriptions.value,
            selectedProvider = selectedProviderValue,
            selectedIndex = selectedIndex.value,
            runningIndex = runningIndex,
            pingStates = pingStates.value,
            nodeLoads = nodeLoads.value,
            collapsedSubscriptionKeys = collapsedSubscriptionKeys.value,
            loading = loading.value,
            connecting = isConnecting,
            onCopyKey = onKeyCopy,
            onOpenDevices = onOpenDevices,
            onRequestDeleteSubscription = onRequestDeleteSubscription,
            onSwitchServer = ::switchServer,
        )
    }

    // Opening the diagnose dialog starts the run and closing it cancels it. The effect also runs
    // on first composition with false, so cancel is called once on entry as well.
    LaunchedEffect(diagnoseDialog.value) {
        if (diagnoseDialog.value) diagnoseVm.start() else diagnoseVm.cancel()
    }
    if (confirmDiagnose.value) {
        // Confirming closes this dialog and raises diagnoseDialog in one callback, which starts
        // the diagnosis through the effect above.
        DiagnoseConfirmDialog(
            onConfirm = { confirmDiagnose.value = false; diagnoseDialog.value = true },
            onDismiss = { confirmDiagnose.value = false },
        )
    }
    if (diagnoseDialog.value) {
        // Cancel calls diagnoseVm.cancel directly and then closes the dialog, which reaches cancel
        // once more through the effect. Done only closes the dialog, so it cancels through the
        // effect alone.
        VpnDiagnoseDialog(
            steps = diagnoseSteps.value,
            running = diagnoseRunning.value,
            onCancel = { cancelDiagnose(diagnoseVm, diagnoseDialog) },
            onDone = { dismissDiagnose(diagnoseDialog) },
        )
    }
}

/**
 * Draws the power button, the connected names and the sync status in a centered column. The
 * diagnose button is then placed at the top end and, when news is visible, the news pill at the
 * top start; later children of the Box are drawn over earlier ones.
 */
@Composable
private fun ConnectionStatusHeader(
    running: Boolean,
    connecting: Boolean,
    canToggle: Boolean,
    uptime: String,
    connectedProviderName: String?,
    connectedServerName: String?,
    onToggle: () -> Unit,
    diagnoseEnabled: Boolean,
    onDiagnose: () -> Unit,
    showNews: Boolean,
    unreadCount: Int,
    onOpenPosts: () -> Unit
) {
    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            PowerButton(
                running = running,
                connecting = connecting,
                enabled = canToggle,
                uptime = uptime,
                onClick = onToggle
            )
            // Null names become empty strings, which the label drops.
            ConnectedServerLabel(
                providerName = connectedProviderName.orEmpty(),
                serverName = connectedServerName.orEmpty(),
                modifier = Modifier.padding(top = 10.dp)
            )
            // The 96 dp bottom padding is the gap between this header and the provider row that
            // follows it in ConnectionList.
            SyncStatusText(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 4.dp, bottom = 96.dp)
            )
        }
        DiagnoseButton(
            enabled = diagnoseEnabled,
            onClick = onDiagnose,
            modifier = Modifier.align(Alignment.TopEnd)
        )
        if (showNews) {
            NewsPill(
                unreadCount = unreadCount,
                onClick = onOpenPosts,
                modifier = Modifier.align(Alignment.TopStart)
            )
        }
    }
}

// Result of the VPN permission request: connects with the flag stored before the request.
private fun onVpnPermissionResult(
    connectionViewModel: ConnectionViewModel,
    context: Context,
    pendingSwitch: MutableState<Boolean>,
    result: ActivityResult
) {
    // The flag is read and reset before the result is checked, so a denied or cancelled request
    // also clears it, and the next request starts from false.
    val switching = pendingSwitch.value
    pendingSwitch.value = false
    if (result.resultCode == Activity.RESULT_OK) {
        connectionViewModel.connect(context, switching)
    }
}

// Asks for the VPN permission first when needed; otherwise connects right away.
private fun connectSelected(
    connectionViewModel: ConnectionViewModel,
    context: Context,
    launcher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    pendingSwitch: MutableState<Boolean>,
    switching: Boolean = false
) {
    // Uses the view model's prepareIntent rather than VpnService.prepare directly. A non-null
    // intent means consent is needed: the switching flag is stored for the result callback and the
    // function returns, leaving connect to onVpnPermissionResult.
    val intent = connectionViewModel.prepareIntent(context)
    if (intent != null) {
        pendingSwitch.value = switching
        launcher.launch(intent)
        return
    }
    connectionViewModel.connect(context, switching)
}

/**
 * Disconnects when running; otherwise connects through connectSelected with switching false.
 * Nothing happens when disabled or while busy is true.
 */
private fun toggle(
    enabled: Boolean,
    running: Boolean,
    connectionViewModel: ConnectionViewModel,
    context: Context,
    busy: State<Boolean>,
    launcher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    pendingSwitch: MutableState<Boolean>
) {
    if (enabled && !busy.value) {
        if (running) {
            connectionViewModel.disconnect(context)
            return
        }
        connectSelected(connectionViewModel, context, launcher, pendingSwitch)
    }
}

/**
 * Reconnects only when providerViewModel.switchServer returns true. connectSelected is then called
 * with switching set to true, through the permission request if one is needed.
 */
private fun switchServer(
    providerViewModel: ProviderViewModel,
    busy: State<Boolean>,
    connectionViewModel: ConnectionViewModel,
    context: Context,
    launcher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    pendingSwitch: MutableState<Boolean>,
    index: Int
) {
    if (!busy.value && providerViewModel.switchServer(index)) {
        connectSelected(connectionViewModel, context, launcher, pendingSwitch, true)
    }
}

private fun openUpdateDialog(showUpdateDialog: MutableState<Boolean>) {
    showUpdateDialog.value = true
}

/**
 * Calls onRenameActive only when an active provider is set and it was not imported.
 */
private fun renameActiveProvider(
    onRenameActive: () -> Unit,
    activeProvider: State<Provider?>
) {
    if (activeProvider.value != null) {
        val provider = activeProvider.value
        if (provider == null || !provider.imported) {
            onRenameActive()
        }
    }
}

/**
 * Passes 2000L as the second argument of showSuccess, unlike the one-argument call used for the
 * key copy message.
 */
private fun showSuccessMessage(
    snackbarViewModel: SnackbarViewModel,
    message: String
) {
    snackbarViewModel.showSuccess(message, 2000L)
}

private fun openDiagnoseFromUpdateDialog(
    showUpdateDialog: MutableState<Boolean>,
    showDiagnose: MutableState<Boolean>
) {
    // The update dialog is closed before diagnosis is flagged, so the two are never both flagged
    // once this returns.
    showUpdateDialog.value = false
    showDiagnose.value = true
}

private fun dismissUpdateDialog(showUpdateDialog: MutableState<Boolean>) {
    showUpdateDialog.value = false
}

private fun cancelDiagnose(
    diagnoseViewModel: DiagnoseViewModel,
    showDiagnose: MutableState<Boolean>
) {
    // Cancels first, then hides. When the flag is diagnoseDialog, hiding also reaches cancel again
    // through the effect in ConnectionList.
    diagnoseViewModel.cancel()
    showDiagnose.value = false
}

private fun dismissDiagnose(showDiagnose: MutableState<Boolean>) {
    showDiagnose.value = false
}

// Lists the subscriptions as groups, or shows the loading or empty state.
@Composable
private fun SubscriptionsSection(
    providerVm: ProviderViewModel,
    pingVm: PingViewModel,
    subscriptions: List<Subscription>,
    selectedProvider: Provider?,
    selectedIndex: Int,
    runningIndex: Int,
    pingStates: Map<Int, PingState>,
    nodeLoads: Map<String, Double>,
    collapsedSubscriptionKeys: Set<String>,
    loading: Boolean,
    connecting: Boolean,
    onCopyKey: () -> Unit,
    onOpenDevices: (Subscription) -> Unit,
    onRequestDeleteSubscription: (Subscription) -> Unit,
    onSwitchServer: (Int) -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // A non-empty list is shown even while loading. The spinner appears only when there is nothing
    // to list yet.
    if (subscriptions.isNotEmpty()) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            subscriptions.forEach { subscription ->
                val sourceKey = subscription.source.trim()
                val providerImported = selectedProvider?.imported == true
                // The collapse key is the trimmed source, so a subscription whose source is blank
                // is always shown expanded. Pinging a group sends all of its servers, and pinging
                // one row wraps that server in a one-element list.
                SubscriptionGroup(
                    subscription = subscription,
                    provider = selectedProvider,
                    imported = providerImported,
                    selectedIndex = selectedIndex,
                    runningIndex = runningIndex,
                    pingStates = pingStates,
                    nodeLoads = nodeLoads,
                    connecting = connecting,
                    collapsed = sourceKey.isNotEmpty() && sourceKey in collapsedSubscriptionKeys,
                    onToggleCollapsed = {
                        providerVm.toggleSubscriptionCollapsed(sourceKey)
                    },
                    onSelectServer = { index ->
                        providerVm.selectServer(index)
                    },
                    onSwitchServer = onSwitchServer,
                    onExtend = { tariff ->
                        scope.launch {
                            // These coroutines run in this section's remembered scope, so they are
                            // cancelled if the section leaves composition.
                            extendSubscription(providerVm, subscription, tariff, context)
                        }
                    },
                    onBuyTraffic = { tariff ->
                        scope.launch {
                            buySubscriptionTraffic(providerVm, subscription, tariff, context)
                        }
                    },
                    onDevices = { onOpenDevices(subscription) },
                    onDeleteSubscription = { onRequestDeleteSubscription(subscription) },
                    onCopyKey = { onCopyKey() },
                    onPing = { type -> pingVm.pingAll(subscription.servers, type) },
                    onPingServer = { server, type -> pingVm.pingAll(listOf(server), type) },
                )
            }
        }
    } else {
        if (loading) {
            EmptyState(t("connection.loading"), spinner = true)
        } else {
            EmptyState(t("connection.no_subscriptions"), spinner = false)
        }
    }
}

/**
 * Forwards to toggleSubscriptionCollapsed with the given source id.
 */
private fun ProviderViewModel.toggleCollapsedSubscription(sourceId: String) { toggleSubscriptionCollapsed(sourceId) }

private fun ProviderViewModel.selectServerAt(index: Int) { selectServer(index) }

/**
 * Both this and invokeSubscriptionHandler just call the receiver function with the subscription.
 */
private fun ((Subscription) -> Unit).invokeSubscriptionCallback(subscription: Subscription) = this(subscription)

private fun ((Subscription) -> Unit).invokeSubscriptionHandler(subscription: Subscription) = this(subscription)

/**
 * Runs the action only when the source has a non-whitespace character, the same test the collapse
 * check makes by trimming first.
 */
private fun Subscription.runIfSourceSet(action: () -> Unit) { if (source.isNotBlank()) action() }

/**
 * Pings every server of the subscription with the given type; pingSingleServer does the same for a
 * one-element list.
 */
private fun PingViewModel.pingSubscriptionServers(subscription: Subscription, type: PingType) = pingAll(subscription.servers, type)

private fun PingViewModel.pingSingleServer(server: ServerProfile, type: PingType) = pingAll(listOf(server), type)

// Shows the provider and server names one per line, skipping empty ones.
@Composable
private fun ConnectedServerLabel(
    providerName: String,
    serverName: String,
    modifier: Modifier = Modifier
) {
    // Empty names are filtered out, so with no provider name the server name moves up to the first
    // line.
    val lines = listOf(providerName, serverName).filter { it.isNotEmpty() }
    // The column has a fixed height of 40 dp for two 20 dp rows, so the header keeps the same
    // height whether zero, one or two lines show.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .height(40.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        lines.forEach { line ->
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(20.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = line,
                    style = mediumStyle(14.sp, XbitColors.text),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
    }
}

// Round icon button that starts the connection diagnosis; dimmed when disabled.
@Composable
private fun DiagnoseButton(
    enabled: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // alpha is applied before clip, border and background, so the whole button, border included,
    // is dimmed when disabled. The disabled clickable then ignores taps.
    Box(
        modifier = modifier
            .size(32.dp)
            .alpha(if (enabled) 1f else 0.5f)
            .clip(CircleShape)
            .border(1.dp, XbitColors.border, CircleShape)
            .background(XbitColors.overlay025)
            .clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Icon(
            imageVector = Icons.Filled.Build,
            contentDescription = t("connection.diagnose"),
            modifier = Modifier.size(16.dp),
            tint = XbitColors.textDim
        )
    }
}
