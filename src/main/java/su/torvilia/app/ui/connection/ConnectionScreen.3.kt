package su.torvilia.app.ui.connection

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import su.torvilia.app.domain.model.Provider
import su.torvilia.app.ui.SnackbarViewModel
import su.torvilia.app.ui.components.SyncStatusText
import su.torvilia.app.ui.connection.components.NewsPill
import su.torvilia.app.ui.connection.components.PowerButton
import su.torvilia.app.ui.provider.ProviderViewModel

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
                connected = running,
                connecting = connecting,
                enabled = canToggle,
                uptime = uptime,
                onClick = onToggle
            )
            ConnectedServerLabel(
                providerName = connectedProviderName,
                serverName = connectedServerName,
                modifier = Modifier.padding(top = 10.dp)
            )
            SyncStatusText(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 4.dp, bottom = 96.dp)
            )
        }
        // Declared after the Column, so the Box draws this corner button on top of the column
        // content.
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
    // Read the flag and clear it before checking the result, so a refused or cancelled request
    // never leaves "switching" set for a later, unrelated request.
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
    val intent = connectionViewModel.prepareIntent(context)
    if (intent != null) {
        // The launcher callback gets only the ActivityResult, so the flag is parked here for
        // onVpnPermissionResult to read.
        pendingSwitch.value = switching
        launcher.launch(intent)
        return
    }
    connectionViewModel.connect(context, switching)
}

private fun toggle(
    enabled: Boolean,
    running: Boolean,
    connectionViewModel: ConnectionViewModel,
    context: Context,
    busy: State<Boolean>,
    launcher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    pendingSwitch: MutableState<Boolean>
) {
    // Taps while disabled or busy are ignored. While running, a tap only disconnects and never
    // reconnects in the same call.
    if (enabled && !busy.value) {
        if (running) {
            connectionViewModel.disconnect(context)
            return
        }
        connectSelected(connectionViewModel, context, launcher, pendingSwitch)
    }
}

private fun switchServer(
    providerViewModel: ProviderViewModel,
    busy: State<Boolean>,
    connectionViewModel: ConnectionViewModel,
    context: Context,
    launcher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    pendingSwitch: MutableState<Boolean>,
    index: Int
) {
    // The busy check comes first, so no server switch is made while busy, and connecting only
    // follows a switch that reported success.
    if (!busy.value && providerViewModel.switchServer(index)) {
        connectSelected(connectionViewModel, context, launcher, pendingSwitch, true)
    }
}

private fun openUpdateDialog(showUpdateDialog: MutableState<Boolean>) {
    showUpdateDialog.value = true
}

private fun selectProvider(
    state: androidx.compose.runtime.State<Provider?>,
    providerViewModel: ProviderViewModel,
    scope: CoroutineScope,
    provider: Provider
) {
    val id = provider.providerId.trim()
    // Both ids are trimmed, so ids that differ only by surrounding whitespace count as the same
    // provider and cause no switch. With no active provider, any chosen provider is switched to.
    if (id != state.value?.providerId?.trim()) {
        scope.launch { providerViewModel.switchProvider(provider) }
    }
}

private fun updateProviderFromClipboard(
    providerViewModel: ProviderViewModel,
    scope: CoroutineScope,
    clipboard: ClipboardManager
) {
    scope.launch { providerViewModel.updateFromClipboard(clipboard) }
}

private fun renameActiveProvider(
    onRenameActive: () -> Unit,
    activeCfg: androidx.compose.runtime.State<Provider?>
) {
    // Renaming goes ahead only when there is an active provider and it is not imported.
    if (activeCfg.value != null) {
        val provider = activeCfg.value
        if (provider == null || !provider.imported) {
            onRenameActive()
        }
    }
}

private fun refreshProviderFromSavedUrl(
    scope: CoroutineScope,
    providerViewModel: ProviderViewModel
) {
    scope.launch { providerViewModel.updateFromSavedUrl() }
}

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
    // The update dialog is closed before the diagnosis opens, so the two are never shown together.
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
    // The running diagnosis is cancelled before the sheet is hidden, whereas dismissDiagnose only
    // hides it.
    diagnoseViewModel.cancel()
    showDiagnose.value = false
}

private fun dismissDiagnose(showDiagnose: MutableState<Boolean>) {
    showDiagnose.value = false
}
