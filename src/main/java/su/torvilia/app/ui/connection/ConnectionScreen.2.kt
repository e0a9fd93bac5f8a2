package su.torvilia.app.ui.connection

import android.app.Activity
import android.net.VpnService
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import su.torvilia.app.domain.model.PostsUiState
import su.torvilia.app.domain.model.Provider
import su.torvilia.app.domain.model.Subscription
import su.torvilia.app.domain.model.VpnState
import su.torvilia.app.ui.SnackbarViewModel
import su.torvilia.app.ui.connection.components.ProviderAnnounceBanner
import su.torvilia.app.ui.connection.components.ProviderHeaderRow
import su.torvilia.app.ui.connection.components.VpnDiagnoseDialog
import su.torvilia.app.ui.connection.components.DiagnoseConfirmDialog
import su.torvilia.app.ui.i18n.t
import su.torvilia.app.ui.provider.ProviderViewModel
import su.torvilia.app.util.FormatUtils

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
    // The snackbar view model is scoped to the activity, so it is shared with other screens; the
    // cast fails unless this is hosted in a ComponentActivity.
    val snackbarVm: SnackbarViewModel = hiltViewModel(context as ComponentActivity)
    val pingVm: PingViewModel = hiltViewModel()
    val diagnoseVm: DiagnoseViewModel = hiltViewModel()
    val scope = rememberCoroutineScope()
    val clipboard = LocalClipboardManager.current
    val copyKeyToastText = t("connection.key_copied")

    val pingStates = pingVm.states.collectAsStateWithLifecycle()
    val diagnoseSteps = diagnoseVm.steps.collectAsStateWithLifecycle()
    val diagnoseRunning = diagnoseVm.running.collectAsStateWithLifecycle()
    val confirmDiagnose = remember { mutableStateOf(false) }
    val diagnoseDialog = remember { mutableStateOf(false) }

    val statusState = connectionVm.status.collectAsStateWithLifecycle()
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

    // Keyed on the error text. Clearing it after showing resets the key to empty, so the same
    // message can be shown again later.
    LaunchedEffect(statusState.value.lastError) {
        if (statusState.value.lastError.isNotEmpty()) {
            snackbarVm.showError(statusState.value.lastError)
            connectionVm.clearError()
        }
    }

    val isConnected = statusState.value.state == VpnState.CONNECTED
    val isConnecting = statusState.value.state == VpnState.CONNECTING
    // A connected row is marked only when the tunnel belongs to the provider on screen; -1 marks
    // no row.
    val selectedIndexValue = if (isConnected && statusState.value.providerId == (selectedProvider.value?.providerId ?: "")) {
        statusState.value.selectedIndex
    } else {
        -1
    }
    // While connecting the toggle is off, while connected it always allows disconnecting, and
    // otherwise it needs loading finished and a selected server.
    val toggleEnabled = if (isConnecting) false else if (isConnected) true else !loading.value && selectedServer.value != null

    val nowSec = remember { mutableStateOf(System.currentTimeMillis() / 1000L) }
    // Restarts when the connection starts or its start time changes; when isConnected turns false
    // the relaunched effect skips the loop, so the ticking stops.
    LaunchedEffect(isConnected, statusState.value.startedAt) {
        while (isConnected) {
            nowSec.value = System.currentTimeMillis() / 1000L
            delay(1000)
        }
    }
    // Both values are epoch seconds: now 1000 and startedAt 940 give 60 seconds of uptime.
    val uptime = if (isConnected && statusState.value.startedAt > 0) {
        FormatUtils.formatUptime(nowSec.value - statusState.value.startedAt)
    } else {
        ""
    }
    val serverName = if (!isConnected) "" else {
        if (statusState.value.selectedName.isNotEmpty()) {
            statusState.value.selectedName
        } else {
            // selectedIndex is zero-based, so index 0 is shown as server 1.
            t("connection.server_n", mapOf("n" to (statusState.value.selectedIndex + 1).toString()))
        }
    }
    val providerName = if (!isConnected) "" else {
        val pid = statusState.value.providerId
        providers.value.firstOrNull { it.providerId == pid }?.name.orEmpty()
    }

    // Remembered so the launcher keeps one callback across recompositions while the view model and
    // context stay the same.
    val onResult = remember(connectionVm, context) {
        { result: ActivityResult ->
        if (result.resultCode == Activity.RESULT_OK) {
            connectionVm.connect(context)
        } else {
            // A denied permission must release the lock, or the toggle and server switching stay
            // blocked.
            connectionVm.setInteractionLocked(false)
        }
        refreshNodesAfterConnect.value = false
        }
    }
    val launcher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        onResult = onResult,
    )

    // Asks for the VPN permission first when the system requires it.
    fun toggle() {
        if (!toggleEnabled || interactionLocked.value) return
        if (isConnected) {
            connectionVm.disconnect(context)
        } else {
            // prepare returns null when VPN permission is already granted; otherwise it returns
            // the consent intent.
            val prepareIntent = VpnService.prepare(context)
            if (prepareIntent != null) {
                refreshNodesAfterConnect.value = true
                // Locked before the consent screen opens so repeated taps cannot start a second
                // request; onResult releases it.
                connectionVm.setInteractionLocked(true)
                launcher.launch(prepareIntent)
            } else connectionVm.connect(context)
        }
    }

    fun switchServer(idx: Int) {
        if (interactionLocked.value) return
        // The selection is stored even when disconnected; the tunnel moves only when it is
        // connected.
        providerVm.setSelectedIndex(idx)
        // Reads the view model's current value rather than the composed snapshot, so the check
        // reflects the state at tap time.
        if (connectionVm.status.value.state == VpnState.CONNECTED) {
            val prepareIntent = VpnService.prepare(context)
            if (prepareIntent != null) {
                refreshNodesAfterConnect.value = true
                connectionVm.setInteractionLocked(true)
                // On approval onResult calls connect, not switchServer.
                launcher.launch(prepareIntent)
            } else {
                connectionVm.switchServer(context, idx, providerVm.getSelectedServerId())
            }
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
        ConnectionStatusHeader(
            connected = isConnected,
            connecting = isConnecting,
            toggleEnabled = toggleEnabled,
            uptime = uptime,
            providerName = providerName,
            serverName = serverName,
            onToggle = ::toggle,
            onDiagnose = isConnected,
            onRunDiagnose = { confirmDiagnose.value = true },
            showPosts = postsState.visible,
            unreadPosts = postsState.unreadCount,
            onOpenPosts = onOpenPosts,
        )

        val selectedProviderValue = selectedProvider.value
        val announce = selectedProviderValue?.announce?.trim().orEmpty()

        ProviderHeaderRow(
            providers = providers.value,
            selectedProvider = selectedProviderValue,
            loading = loading.value,
            onSelectProvider = remember(scope, selectedProvider, providerVm) {
                { p: Provider ->
                    if (p.providerId != selectedProvider.value?.providerId) {
                        // Choosing the provider that is already selected does nothing.
                        scope.launch { providerVm.selectProvider(p) }
                    }
                }
            },
            onCopyProviderId = remember(scope, providerVm, clipboard) {
                {
                    scope.launch {
                        providerVm.getSelectedProviderId()?.let { pid ->
                            clipboard.setText(AnnotatedString(pid))
                        }
                    }
                }
            },
            onImportManual = onImportManual,
            onRequestDeleteProvider = onRequestDeleteProvider,
            onOpenProvider = remember(onOpenProvider, selectedProvider) {
                { if (selectedProvider.value?.imported != true) onOpenProvider() }
            },
            onReloadProvider = remember(scope, providerVm) {
                {
                    scope.launch {
                        providerVm.getSelectedProviderId()?.let { providerVm.reloadProvider(it) }
                    }
                }
            },
        )

        // The banner is hidden for imported providers and for announces that are blank after
        // trimming.
        if (selectedProviderValue?.imported != true && announce.isNotEmpty()) {
            ProviderAnnounceBanner(
                text = announce,
                modifier = Modifier.padding(bottom = 12.dp),
            )
        }

        val onKeyCopy = remember(snackbarVm, copyKeyToastText) { { snackbarVm.showToast(copyKeyToastText) } }

        SubscriptionsSection(
            providerVm = providerVm,
            pingVm = pingVm,
            subscriptions = subscriptions.value,
            selectedProvider = selectedProviderValue,
            subscriptionsSelectedIndex = selectedIndex.value,
            connectedSystemIndex = selectedIndexValue,
            pingStates = pingStates.value,
            nodeLoads = nodeLoads.value,
            collapsedKeys = collapsedSubscriptionKeys.value,
            providerLoading = loading.value,
            serversLocked = isConnecting,
            onKeyCopy = onKeyCopy,
            onOpenDevices = onOpenDevices,
            onRequestDeleteSubscription = onRequestDeleteSubscription,
            onSwitchServer = ::switchServer,
        )
    }

    // Opening the dialog starts diagnosis and closing it cancels; cancel also runs once on first
    // composition, when the dialog is closed.
    LaunchedEffect(diagnoseDialog.value) {
        if (diagnoseDialog.value) diagnoseVm.start() else diagnoseVm.cancel()
    }
    if (confirmDiagnose.value) {
        // Diagnosis only starts after the user confirms here.
        DiagnoseConfirmDialog(
            onConfirm = { confirmDiagnose.value = false; diagnoseDialog.value = true },
            onCancel = { confirmDiagnose.value = false },
        )
    }
    if (diagnoseDialog.value) {
        VpnDiagnoseDialog(
            steps = diagnoseSteps.value,
            running = diagnoseRunning.value,
            onRetry = { if (diagnoseDialog.value) diagnoseVm.start() },
            onDismiss = { diagnoseDialog.value = false },
        )
    }
}
