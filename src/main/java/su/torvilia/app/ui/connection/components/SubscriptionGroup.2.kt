package su.torvilia.app.ui.connection.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.OpenInNew
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import su.torvilia.app.domain.model.PingState
import su.torvilia.app.domain.model.PingType
import su.torvilia.app.domain.model.Provider
import su.torvilia.app.domain.model.ServerProfile
import su.torvilia.app.domain.model.Subscription
import su.torvilia.app.domain.model.TariffGroup
import su.torvilia.app.ui.theme.XbitColors
import su.torvilia.app.ui.theme.montserratBoldStyle

@OptIn(ExperimentalComposeUiApi::class, ExperimentalLayoutApi::class)
@Composable
fun SubscriptionGroup(
    modifier: Modifier,
    subscription: Subscription,
    index: Int,
    isExpanded: Boolean,
    onToggle: () -> Unit,
    activeIndex: Int?,
    connectingIndex: Int?,
    selectedIndex: Int?,
    onSubscriptionAction: (Subscription, SubActionItem) -> Unit,
    onProfileAction: (ServerProfile, ProfileActionItem) -> Unit,
    selectedServerState: MutableState<Int?>,
    onServerPinned: (ServerProfile) -> Unit,
    onServerAction: (ServerProfile) -> Unit,
    onServerPing: (ServerProfile, PingType) -> Unit,
    serverLoads: Map<String, Double>,
    serverPingStates: Map<Int, PingState>,
    isPingDisabled: Boolean,
) {
    val provider = detectProvider(subscription.meta)
    val providerGroups = tariffGroups(subscription.meta, provider)
    val hasProviderTabs = providerGroups.any { it != TariffGroup.All }
    // Saved per subscription id and detected provider, so a change of either starts again at All,
    // while rotation or process restore keeps the chosen tab.
    var activeProviderGroup by rememberSaveable(subscription.id, provider, "provider_group_v2") {
        mutableStateOf(TariffGroup.All)
    }
    // Keyed by subscription id only, so the primary tab is picked once per subscription and is not
    // picked again when the provider changes.
    var hasInitializedProviderOrder by rememberSaveable(subscription.id, "initialized_v2") {
        mutableStateOf(false)
    }
    // Writes state during composition; the flag flipping to true keeps this from running on later
    // recompositions and overriding a tab the user picked.
    if (hasProviderTabs && !hasInitializedProviderOrder) {
        activeProviderGroup = primaryTariffGroup(providerGroups)
        hasInitializedProviderOrder = true
    }
    val groupedServers = serversForProviderGroup(
        servers = subscription.servers,
        meta = subscription.meta,
        provider = provider,
        group = activeProviderGroup,
    )
    // Recomputed only when the tab's server list or the active index changes.
    val connectedInGroup by remember(groupedServers, activeIndex) {
        derivedStateOf { groupedServers.any { it.index == activeIndex } }
    }
    val selectedInGroup by remember(groupedServers, selectedIndex) {
        derivedStateOf { selectedIndex != null && groupedServers.any { it.index == selectedIndex } }
    }
    // Hover is not saved and starts false after recreation.
    var isHovered by remember { mutableStateOf(false) }
    val clipboardManager = LocalClipboardManager.current

    // Selection is only shown when no server in the tab is connected, so the connected highlight
    // wins.
    XbitFrame(
        iconModifier = Modifier.clickable { onSubscriptionAction(subscription, SubActionItem.Settings) },
        containerColor = Color.White.copy(0.04f),
        isConnected = connectedInGroup,
        isSelected = !connectedInGroup && selectedInGroup,
        isHovered = isHovered,
        icon = Icons.Filled.Edit,
        iconSize = 14, modifier = modifier.fillMaxWidth()
            .onPointerEvent(PointerEventType.Enter) { isHovered = true }
            .onPointerEvent(PointerEventType.Exit) { isHovered = false },
    ) {
        Column(
            modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.Start
        ) {
            // A blank header takes no row in the column.
            if (subscription.header.isNotBlank()) {
                Text(
                    text = subscription.header,
                    style = montserratBoldStyle(14.sp, XbitColors.text),
                    modifier = Modifier.fillMaxWidth(),
                )
            }

            // Trimmed so an announce made only of whitespace shows no banner.
            val announce = subscription.meta.announce.trim()
            if (isExpanded && announce.isNotEmpty()) {
                ProviderAnnounceBanner(text = announce)
            }

            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                modifier = Modifier.fillMaxWidth(),
            ) {
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                    modifier = Modifier.weight(1f),
                ) {
                    // Tabs appear for any known provider, even when All is the only group.
                    if (provider != Provider.Unknown) {
                        providerGroups.forEach { group ->
                            XbitItem(
                                modifier = Modifier.clickable { activeProviderGroup = group },
                                isActive = activeProviderGroup == group,
                                text = group.label(provider),
                            )
                        }
                    }
                    if (isExpanded) {
                        XbitItem(
                            text = "обновить",
                            icon = Icons.Filled.Refresh,
                            onClick = { onSubscriptionAction(subscription, SubActionItem.Update) }
                        )
                        // Copies the subscription URL, not a server link.
                        XbitItem(
                            text = "скопировать",
                            icon = Icons.Filled.ContentCopy,
                            onClick = { clipboardManager.setText(AnnotatedString(subscription.url)) }
                        )
                        XbitItem(
                            text = "открыть сайт",
                            icon = Icons.AutoMirrored.Filled.OpenInNew,
                            onClick = { onSubscriptionAction(subscription, SubActionItem.Site) }
                        )
                    }
                }

                // A collapsed group is marked when it holds the connecting server
                val isConnectingInside = !isExpanded && connectingIndex != null && connectingIndex >= 0 &&
                    subscription.servers.any { it.index == connectingIndex }
                // Uses the whole subscription, not the active tab, so a collapsed group shows
                // connecting even if the server sits in another tab. Negative indices never count.
                CollapseToggle(
                    !isExpanded,
                    isConnectingInside,
                    onToggle,
                )
            }
			if (isExpanded) {
                FlowRow(
					horizontalArrangement = Arrangement.spacedBy(6.dp),
					verticalArrangement = Arrangement.spacedBy(6.dp),
					content = {
						if (isExpanded) {
							// Shows a chip with the connected server's name only when the active
							// index belongs to this subscription.
							subscription.servers.firstOrNull { it.index == activeIndex }?.let { XbitItem(text = it.name) }
						}
					}
				)
                // Lists every server in the subscription whatever tab is active; the tab only
                // decides the frame's connected and selected highlight. key(server.index) keeps
                // each row's state tied to its index if the list is reordered.
                Column(
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                    horizontalAlignment = Alignment.Start,
                    content = {
                        subscription.servers.forEach { server ->
                            key(server.index) {
                                val isActive = server.index == activeIndex
                                // Reads the shared selectedServerState rather than the
                                // selectedIndex parameter, so a row updates as soon as the state
                                // changes.
                                val isSelected = server.index == selectedServerState.value
                                // Select and toggle both act the same: tapping the selected server
                                // clears the selection, any other server takes it. Servers with no
                                // ping entry show Idle.
                                ServerSlide(
                                    server,
                                    isConnected = isActive,
                                    isConnecting = server.index == connectingIndex,
                                    load = nodeLoadFor(serverLoads, server.name),
                                    pingState = serverPingStates[server.index] ?: PingState.Idle,
                                    pingEnabled = !isPingDisabled,
                                    isSelected = isSelected,
                                    onSelect = {
                                        selectedServerState.value = if (selectedServerState.value == server.index) null else server.index
                                    },
                                    onToggle = {
                                        selectedServerState.value = if (selectedServerState.value == server.index) null else server.index
                                    },
                                    onPinned = { onServerPinned(server) },
                                    onAction = { onServerAction(server) },
                                    onPing = { type -> onServerPing(server, type) },
                                )
                            }
                        }
                    }
                )
            }
        }
    }
}
