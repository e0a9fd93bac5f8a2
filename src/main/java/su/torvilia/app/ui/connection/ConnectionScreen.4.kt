package su.torvilia.app.ui.connection

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import su.torvilia.app.domain.model.PingState
import su.torvilia.app.domain.model.Provider
import su.torvilia.app.domain.model.Subscription
import su.torvilia.app.ui.connection.components.EmptyState
import su.torvilia.app.ui.connection.components.SubscriptionGroup
import su.torvilia.app.ui.i18n.t
import su.torvilia.app.ui.provider.ProviderViewModel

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
    // Captured here because the renewal and top-up handlers take a Context and run outside
    // composition.
    val context = LocalContext.current
    // Renewal and top-up coroutines run in this composition-bound scope, so they are cancelled
    // when this section leaves composition.
    val scope = rememberCoroutineScope()
    if (subscriptions.isNotEmpty()) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            // The trimmed source is the collapse key, so a source differing only by surrounding
            // whitespace maps to the same key, and a blank source never shows as compact.
            subscriptions.forEach { subscription ->
                val sourceKey = subscription.source.trim()
                // A null provider counts as not imported.
                val providerImported = selectedProvider?.imported == true
                // Ping actions target only this subscription's servers, or a single server.
                SubscriptionGroup(
                    subscription = subscription,
                    selectedProvider = selectedProvider,
                    providerImported = providerImported,
                    selectedIndex = selectedIndex,
                    runningIndex = runningIndex,
                    pingStates = pingStates,
                    nodeLoads = nodeLoads,
                    connecting = connecting,
                    compact = sourceKey.isNotEmpty() && sourceKey in collapsedSubscriptionKeys,
                    onToggleCompact = {
                        providerVm.toggleSubscriptionCompact(sourceKey)
                    },
                    onSelectServer = { index ->
                        providerVm.selectServer(index)
                    },
                    onSwitchServer = onSwitchServer,
                    onRenewDuration = { tariff ->
                        scope.launch {
                            providerVm.handleRenewForSubscription(subscription, context, tariff)
                        }
                    },
                    onRenewTrafficTopUp = { tariff ->
                        scope.launch {
                            providerVm.handleTrafficTopUpForSubscription(subscription, context, tariff)
                        }
                    },
                    onOpenDevices = { onOpenDevices(subscription) },
                    onRequestDeleteSubscription = { onRequestDeleteSubscription(subscription) },
                    onCopyKeyForSubscription = { onCopyKey() },
                    onPingType = { type -> pingVm.ping(subscription.servers, type) },
                    onPingSingle = { server, type -> pingVm.ping(listOf(server), type) },
                )
            }
        }
    } else {
        // An empty list shows the spinner only while loading; otherwise it shows the
        // no-subscriptions message.
        if (loading) {
            EmptyState(t("connection.loading"), spinner = true)
        } else {
            EmptyState(t("connection.no_subscriptions"), spinner = false)
        }
    }
}
