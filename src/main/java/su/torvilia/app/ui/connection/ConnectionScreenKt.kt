package su.torvilia.app.ui.connection

import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.hilt.navigation.compose.hiltViewModel
import kotlinx.coroutines.launch
import su.torvilia.app.domain.model.Subscription
import su.torvilia.app.ui.provider.ProviderViewModel

@Composable
fun ConnectionScreen() {
    // View models are obtained outside the when, so devices and posts state outlives switching
    // sub-views.
    val providerVm: ProviderViewModel = hiltViewModel()
    val devicesVm: DevicesViewModel = hiltViewModel()
    val postsVm: PostsViewModel = hiltViewModel()
    // Work launched here is cancelled if the screen leaves composition.
    val scope = rememberCoroutineScope()
    // Plain remember, so after activity recreation the screen starts again on the list.
    var subView by remember { mutableStateOf(ConnectionSubView.LIST) }
    var showDeleteProvider by remember { mutableStateOf(false) }
    // Subscription waiting for the delete confirmation; null while no dialog is shown.
    var subscriptionToDelete by remember { mutableStateOf<Subscription?>(null) }
    var showLinkDialog by remember { mutableStateOf(false) }
    var linkBusy by remember { mutableStateOf(false) }
    val provider by providerVm.provider.collectAsState()

    // Back from a sub-page returns to the list instead of leaving the screen.
    BackHandler(enabled = subView != ConnectionSubView.LIST) { subView = ConnectionSubView.LIST }

    when (subView) {
        ConnectionSubView.LIST -> {
            SubscriptionPicker(
                currentProvider = provider,
                onAddProviderLink = { showLinkDialog = true },
                onOpenProvider = { subView = ConnectionSubView.PROVIDER },
                onOpenDevices = { sub ->
                    devicesVm.open(sub)
                    subView = ConnectionSubView.DEVICES
                },
                onDeleteProvider = {
                    if (provider != null) showDeleteProvider = true
                },
                onDeleteSubscription = { sub ->
                    // Only subscriptions with a source can be deleted.
                    if (sub.source.isNotBlank()) subscriptionToDelete = sub
                },
                onOpenPosts = { subView = ConnectionSubView.POSTS },
            )
        }

        ConnectionSubView.PROVIDER -> {
            ProviderScreen(onBack = { subView = ConnectionSubView.LIST })
        }

        ConnectionSubView.DEVICES -> {
            DevicesScreen(
                viewModel = devicesVm,
                onBack = { subView = ConnectionSubView.LIST },
                onDelete = { hwid -> devicesVm.delete(hwid) },
            )
        }

        ConnectionSubView.POSTS -> {
            PostsScreen(
                viewModel = postsVm,
                onBack = { subView = ConnectionSubView.LIST },
                onMarkRead = { postId -> postsVm.markRead(postId) },
            )
        }
    }

    // Dialogs draw over whichever sub-view is showing.
    if (showLinkDialog) {
        ProviderLinkDialog(
            onSubmit = { link ->
                scope.launch {
                    // Feeds confirmLoading while the import runs.
                    linkBusy = true
                    // A failed import is swallowed and leaves the dialog open so the link can be
                    // retried; only success closes it.
                    runCatching { providerVm.importLink(link) }
                        .onSuccess { showLinkDialog = false }
                    // Cleared on both outcomes so the confirm button never stays stuck loading.
                    linkBusy = false
                }
            },
            onDismiss = { showLinkDialog = false },
            confirmLoading = linkBusy,
        )
    }

    // Delete failures are ignored; the dialog is already closed before the call starts.
    if (showDeleteProvider) {
        ConfirmDialog(
            onConfirm = {
                showDeleteProvider = false
                scope.launch {
                    runCatching { providerVm.delete() }
                }
            },
            onDismiss = { showDeleteProvider = false },
        )
    }

    // The dialog captures this subscription, so clearing the state on confirm does not change what
    // gets deleted.
    subscriptionToDelete?.let { subscription ->
        ConfirmDialog(
            onConfirm = {
                subscriptionToDelete = null
                scope.launch {
                    runCatching { providerVm.deleteSubscription(subscription) }
                }
            },
            onDismiss = { subscriptionToDelete = null },
        )
    }
}
