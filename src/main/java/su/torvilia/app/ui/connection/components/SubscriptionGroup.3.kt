package su.torvilia.app.ui.connection.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.Smartphone
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import su.torvilia.app.domain.model.PingType
import su.torvilia.app.domain.model.Provider
import su.torvilia.app.domain.model.ServerProfile
import su.torvilia.app.domain.model.Subscription
import su.torvilia.app.domain.model.TariffOption
import su.torvilia.app.domain.model.TariffOptionKind
import su.torvilia.app.ui.components.BadgeSize
import su.torvilia.app.ui.components.PillBadge
import su.torvilia.app.ui.i18n.t
import su.torvilia.app.ui.theme.XbitColors
import su.torvilia.app.ui.theme.XbitShapes
import su.torvilia.app.ui.theme.XbitSpacing
import su.torvilia.app.util.FormatUtils

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun SubscriptionGroup(
    sub: Subscription,
    globalSelectedProfileIndex: Int,
    pings: Map<Int, Int?>,
    onSelectProfile: (Int) -> Unit,
    onCopyLink: (Int) -> Unit,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
    onPing: (ServerProfile, PingType) -> Unit,
    onPingGroup: (PingType) -> Unit,
    onCollapsedChange: (Boolean) -> Unit = {},
    onExtend: (TariffOption) -> Unit = {},
    onBuyTraffic: (TariffOption) -> Unit = {},
    onLinkCopied: () -> Unit = {},
    hideDevices: Boolean = false,
    providers: List<Provider> = emptyList()
) {
    // Holds profile.index, not list position, of the card whose menu is open; null when none is
    // open.
    var currentSelectedIndex by remember { mutableStateOf<Int?>(null) }
    val clipboardManager = LocalClipboardManager.current

    val isExpanded = !sub.isCollapsed
    // Provider resolution order: a non-empty support URL picks only a provider that handles it,
    // with no fallback if none does. Without a URL, a single provider is used as is; otherwise the
    // first provider with a non-empty api wins. It is recomputed when providers or sub.meta
    // change.
    val providerMatch by remember(providers, sub.meta) {
        derivedStateOf {
            val url = sub.meta.supportUrl.trim()
            if (url.isNotEmpty()) return@derivedStateOf providers.firstOrNull { it.handles(url) }
            if (providers.size == 1) return@derivedStateOf providers.firstOrNull()
            providers.firstOrNull { it.api.isNotEmpty() }
        }
    }
    val extendGroup = if (providerMatch.allowsApi("api_extend_subscription")) {
        sub.optionGroups.firstOrNull { it.kind == TariffOptionKind.SUBSCRIPTION }
    } else {
        null
    }
    val trafficGroup = if (providerMatch.allowsApi("api_buy_traffic")) {
        // Unlike the extend group, a traffic group with no options is skipped, so the menu never
        // opens empty.
        sub.optionGroups.firstOrNull { it.kind == TariffOptionKind.TRAFFIC && it.options.isNotEmpty() }
    } else {
        null
    }
    val deviceCount = sub.meta.deviceCount

    // Both terms equal sub.isCollapsed, so the toggle is highlighted exactly while the group is
    // collapsed.
    val collapseButtonActive = sub.isCollapsed || !isExpanded

    Column(modifier = Modifier.fillMaxWidth().padding(XbitSpacing.lg), verticalArrangement = Arrangement.spacedBy(XbitSpacing.md)) {
        FlowRow(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(XbitSpacing.sm), verticalArrangement = Arrangement.spacedBy(XbitSpacing.sm)) {
            if (providerMatch.allowsApi("api_extend_subscription")) {
                extendGroup?.let { group ->
                    OptionsMenu(t("connection.extend"), group, false, providerMatch?.currency ?: "", onExtend)
                }
            }
            if (providerMatch.allowsApi("api_buy_traffic")) {
                trafficGroup?.let { group ->
                    OptionsMenu(t("connection.buy_traffic"), group, true, providerMatch?.currency ?: "", onBuyTraffic)
                }
            }
            PingMenu(onPingGroup)
            // Device entries need both the caller not hiding devices and the provider allowing the
            // devices API.
            val showDevices = !hideDevices && providerMatch.allowsApi("api_get_devices")
            val canDelete = providerMatch.allowsApi("api_delete_subscription")
            // Keyed on sub, so the copy action always reads the current source link rather than
            // one captured earlier.
            val onCopy: () -> Unit = remember(sub, clipboardManager, onLinkCopied) {
                {
                    // Only copy when the subscription has a source link
                    if (!sub.source.isBlank()) {
                        clipboardManager.setText(AnnotatedString(sub.source))
                        onLinkCopied()
                    }
                }
            }
            MoreMenu(showDevices, canDelete, onEdit, onCopy, onDelete)
        }

        FlowRow(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(XbitSpacing.sm), verticalArrangement = Arrangement.spacedBy(XbitSpacing.sm)) {
            // hideDevices alone hides the count badge, whatever the provider allows.
            if (!hideDevices) {
                PillBadge(
                    FormatUtils.infOrNum(deviceCount),
                    icon = Icons.Filled.Smartphone,
                    size = BadgeSize.Small,
                )
            }
            PillBadge(
                FormatUtils.formatTraffic(sub.meta),
                size = BadgeSize.Small,
            )
            // Danger colours are used for text, fill and border together when expiry is close.
            PillBadge(
                t("connection.until") + " " + FormatUtils.formatDate(sub.meta.expireAt),
                contentColor = if (isExpireSoon(sub.meta.expireAt)) XbitColors.danger else XbitColors.textDim,
                containerColor = if (isExpireSoon(sub.meta.expireAt)) XbitColors.dangerChipBg else XbitColors.overlay04,
                borderColor = if (isExpireSoon(sub.meta.expireAt)) XbitColors.dangerChipBorder else XbitColors.border,
                size = BadgeSize.Small,
            )
        }

        ShortcutLine(
            label = sub.name.ifBlank { t("connection.details") },
            modifier = Modifier.fillMaxWidth().height(40.dp),
            trailing = {
                Box(Modifier.requiredWidth(32.dp), contentAlignment = Alignment.Center) {
                    CollapseToggle(
                        collapsed = !isExpanded,
                        active = collapseButtonActive,
                    ) {
                        // Passes the new collapsed state: an expanded group reports true
                        // (collapse), a collapsed one reports false.
                        onCollapsedChange(isExpanded)
                    }
                }
            },
        )

        if (isExpanded) {
            Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(XbitSpacing.sm)) {
                // Selection, the global profile and pings are all matched by profile.index, so
                // reordering the list keeps them on the right card.
                sub.profiles.forEachIndexed { _, profile ->
                    ConfigShortcutCard(
                        profile = profile,
                        selected = currentSelectedIndex == profile.index,
                        isGlobalProfile = globalSelectedProfileIndex == profile.index,
                        ping = pings[profile.index],
                        onMenuOpen = { currentSelectedIndex = profile.index },
                        onMenuDismiss = {
                            if (currentSelectedIndex == profile.index) {
                                // Clear only if this card still owns the open menu, so a late
                                // dismiss from a previous card cannot reset a menu opened since.
                                currentSelectedIndex = null
                            }
                        },
                        onClick = { onSelectProfile(profile.index) },
                        onCopy = { onCopyLink(profile.index) },
                        onPing = { type -> onPing(profile, type) },
                    )
                }
            }
        }
    }
}

/**
 * Arrow points down while collapsed (tap to expand) and up while expanded.
 */
@Composable private fun CollapseToggle(collapsed: Boolean, active: Boolean, onClick: () -> Unit) {
    val containerColor = if (active) XbitColors.successBg else XbitColors.surface2
    val contentColor = if (active) XbitColors.success else XbitColors.textDim
    Surface(
        onClick = onClick,
        modifier = Modifier.size(32.dp),
        shape = XbitShapes.sm,
        color = containerColor,
    ) {
        Box(contentAlignment = Alignment.Center) {
            Icon(
                if (collapsed) Icons.Filled.KeyboardArrowDown else Icons.Filled.KeyboardArrowUp,
                null,
                Modifier.size(18.dp),
                contentColor,
            )
        }
    }
}
