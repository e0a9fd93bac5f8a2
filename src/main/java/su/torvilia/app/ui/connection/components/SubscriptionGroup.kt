/*
 * Renders one subscription as a bordered card. The card has a title bar with action menus and
 * badges, then a collapsible body with a card-wide ping slide, the month tariff group and a grid
 * of server slides. SubscriptionGroup works out the tariff groups and the device limit once per
 * provider and subscription, then passes them with the caller's callbacks down to
 * ProviderTitleBar, LoginCard and ServerList. Each server cell is a wrap-around pager whose page
 * indices realPage maps onto two real pages. ServerList keeps the index of the one opened slide,
 * and a slide that stops being that one animates back to its server row. Every menu keeps its own
 * open flag in local Compose state, and every menu item closes its menu before calling its action.
 */
package su.torvilia.app.ui.connection.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.foundation.gestures.TargetedFlingBehavior
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerDefaults
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.LocalFireDepartment
import androidx.compose.material.icons.filled.Smartphone
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalViewConfiguration
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import su.torvilia.app.domain.model.PingState
import su.torvilia.app.domain.model.PingType
import su.torvilia.app.domain.model.Provider
import su.torvilia.app.domain.model.ServerProfile
import su.torvilia.app.domain.model.Subscription
import su.torvilia.app.domain.model.TariffGroup
import su.torvilia.app.domain.model.TariffOption
import su.torvilia.app.domain.model.TariffParser
import su.torvilia.app.domain.model.nodeAddressKey
import su.torvilia.app.ui.components.BadgeSize
import su.torvilia.app.ui.components.PillBadge
import su.torvilia.app.ui.components.TariffOptionLabel
import su.torvilia.app.ui.i18n.t
import su.torvilia.app.ui.theme.XbitColors
import su.torvilia.app.ui.theme.XbitShapes
import su.torvilia.app.ui.theme.buttonLabelStyle
import su.torvilia.app.ui.theme.buttonStyleFor
import su.torvilia.app.ui.theme.mediumStyle
import su.torvilia.app.ui.theme.montserratBoldStyle
import su.torvilia.app.util.FormatUtils

/**
 * Shared height, width and spacing of the pill-shaped extend, buy-traffic, ping and more buttons
 * in the title bar.
 */
private val MenuButtonHeight = 32.dp
private val MenuButtonMinWidth = 50.dp
private val MenuButtonStartPadding = 12.dp
private val MenuButtonEndPadding = 8.889.dp
private val MenuButtonIconSpacing = 6.222.dp
private val MenuButtonFontSize = 12.sp
/**
 * Height, gap and font size of the ping action buttons, used both on a slide's second page and in
 * the card-wide ping slide.
 */
private val ServerSlideButtonHeight = 40.dp
private val ServerSlideButtonGap = 4.dp
private val ServerSlideButtonFontSize = 12.sp

/**
 * Real page indices of a server slide as returned by realPage: 0 draws the server row and 1 the
 * ping actions. ServerSlideCount is how many real pages there are. PingSlidePage is also the value
 * that marks the card-wide ping slide as open in openSlide.
 */
private const val ServerSlidePage = 0
private const val PingSlidePage = 1
private const val ServerSlideCount = 2

/**
 * Карточка одного провайдера.
 *
 * [runningIndex] — индекс реально работающего прокси-сервера. Подсвечивает
 * выполняющийся сервер независимо от выделенного ([selectedIndex]).
 */
@Composable
fun SubscriptionGroup(
    subscription: Subscription,
    provider: Provider?,
    imported: Boolean,
    selectedIndex: Int,
    runningIndex: Int,
    pingStates: Map<Int, PingState>,
    nodeLoads: Map<String, Double>,
    connecting: Boolean,
    collapsed: Boolean,
    onToggleCollapsed: () -> Unit,
    onSelectServer: (Int) -> Unit,
    onSwitchServer: (Int) -> Unit,
    onExtend: (TariffOption) -> Unit,
    onBuyTraffic: (TariffOption) -> Unit,
    onDevices: () -> Unit,
    onDeleteSubscription: () -> Unit,
    onCopyKey: () -> Unit,
    onPing: (PingType) -> Unit,
    onPingServer: (ServerProfile, PingType) -> Unit,
) {
    // The clipboard is read here so the copy-key action can put the subscription source on the
    // clipboard before the caller's onCopyKey runs.
    val clipboard = LocalClipboardManager.current
    // Какое меню (Сервер/Пинг) открыто сейчас — одно на всю карточку, т.к. шапка одна.
    // Сбрасывается при смене источника подписки.
    val openSlide = remember(subscription.source) { mutableStateOf<Int?>(null) }

    // The three lookups are remembered per provider and subscription. Recomposition caused by ping
    // or load changes therefore does not call TariffParser again. A provider or subscription that
    // is not equal to the previous one recomputes all three.
    val group = remember(provider, subscription) {
        TariffParser.findGroup(provider, subscription, "month")
    }
    val trafficGroup = remember(provider, subscription) {
        TariffParser.findGroup(provider, subscription, "traffic")
    }
    val deviceLimit = remember(provider, subscription) {
        TariffParser.deviceLimit(provider, subscription)
    }

    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = XbitShapes.md,
        color = XbitColors.surface,
        border = BorderStroke(1.dp, XbitColors.border),
    ) {
        Column {
            // expanded is the inverse of collapsed. The copy action wraps the caller's callback so
            // the clipboard is filled first. The month group found above serves as the extend
            // menu's options.
            ProviderTitleBar(
                subscription = subscription,
                providerMatch = provider,
                imported = imported,
                expanded = !collapsed,
                connecting = connecting,
                onToggleExpand = onToggleCollapsed,
                deviceLimit = deviceLimit,
                onDevices = onDevices,
                onDeleteSubscription = onDeleteSubscription,
                onCopyKey = {
                    clipboard.setText(AnnotatedString(subscription.source))
                    onCopyKey()
                },
                onPing = onPing,
                trafficGroup = trafficGroup,
                onBuyTraffic = onBuyTraffic,
                monthGroup = group,
                onRenew = onExtend,
            )

            // Collapsing hides only the body. openSlide is not reset.
            AnimatedVisibility(
                visible = !collapsed,
                enter = expandVertically(),
                exit = shrinkVertically(),
            ) {
                Column {
                    HorizontalDivider(
                        color = XbitColors.border,
                        thickness = 1.dp,
                    )
                    // Контент блока (без внутреннего скролла).
                    Column(modifier = Modifier.fillMaxWidth()) {
                        // The current value is read once per recomposition and passed down as a
                        // plain Int?, while the setter lambda writes the shared state that
                        // survives collapsing.
                        val openSlideValue = openSlide.value
                        Column(modifier = Modifier.fillMaxWidth()) {
                            // Слайд-кнопки «Сервер» / пинг сидят над списком прокси, слева над
                            // блоком серверов — сразу под шапкой.
                            ServerSlideButtons(
                                openSlide = openSlideValue,
                                onSetOpenSlide = { openSlide.value = it },
                                onPing = { onPing(it) },
                            )

                            // True when the provider yields neither a month nor a traffic group
                            // for this subscription. It only picks the placeholder title below.
                            // Example: with both lookups null the placeholder is the login one;
                            // with only a traffic group found it is the purchase one.
                            val importedContent = group == null && trafficGroup == null

                            // A null provider and a subscription without servers are
                            // treated the same way: only the login card is drawn, never a server
                            // list.
                            if (provider == null || subscription.servers.isEmpty()) {
                                // Без серверов — показываем только карточку входа / покупки, без
                                // пустого списка серверов. Без группы: вход, если нет ни одной
                                // группы тарифов, иначе покупка.
                                LoginCard(
                                    provider = provider,
                                    group = group ?: if (importedContent)
                                        TariffGroup("Вход", "", "month", emptyList())
                                    else
                                        TariffGroup("Покупка", "", "month", emptyList()),
                                )
                            } else {
                                // Баланс/вход — только в блоке подписки, где есть серверы
                                LoginCard(provider = provider, group = group)

                                // Один список всех нод провайдера, сеткой по флагу + названию.
                                ServerList(
                                    servers = subscription.servers,
                                    selectedIndex = selectedIndex,
                                    runningIndex = runningIndex,
                                    pingStates = pingStates,
                                    nodeLoads = nodeLoads,
                                    enabled = !connecting,
                                    onSelect = { if (imported) onSelectServer(it) else onSwitchServer(it) },
                                    onPing = { p, type -> onPingServer(p, type) },
                                    columns = 3,
                                    maxRows = 4,
                                    cardHeight = 50.dp,
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Title bar of the card: the subscription header and announce, the extend, buy-traffic, ping and
 * more menus with the collapse toggle, and the device, traffic and expiry badges.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun ProviderTitleBar(
    subscription: Subscription,
    providerMatch: Provider?,
    imported: Boolean,
    expanded: Boolean,
    connecting: Boolean,
    onToggleExpand: () -> Unit,
    deviceLimit: Int?,
    onDevices: () -> Unit,
    onDeleteSubscription: () -> Unit,
    onCopyKey: () -> Unit,
    onPing: (PingType) -> Unit,
    trafficGroup: TariffGroup?,
    onBuyTraffic: (TariffOption) -> Unit,
    monthGroup: TariffGroup?,
    onRenew: (TariffOption) -> Unit,
) {
    // The title bar is a padded column: header, announce, the menu row with the collapse toggle,
    // then the badge row, spaced 10dp apart.
    Column(
        modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.Start
    ) {
        // The header is drawn only when it has visible characters, so a blank header leaves no
        // empty line.
        if (subscription.header.isNotBlank()) {
            Text(
                text = subscription.header,
                style = montserratBoldStyle(14.sp, XbitColors.text),
                modifier = Modifier.fillMaxWidth(),
            )
        }

        // The announce is trimmed first, so an announce of only whitespace is hidden. It is shown
        // only while the card is expanded.
        val announce = subscription.meta.announce.trim()
        if (expanded && announce.isNotEmpty()) {
            ProviderAnnounceBanner(text = announce)
        }

        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            modifier = Modifier.fillMaxWidth(),
        ) {
            // The menus wrap onto extra lines when they don't fit. They take all the width left
            // beside the collapse toggle.
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
                modifier = Modifier.weight(1f),
            ) {
                // A null provider counts as allowing every API (see allowsApi at the end), so with
                // no provider the extend menu depends only on a month group being present. Unlike
                // buy traffic, extend is shown even for a group with no options.
                if (providerMatch.allowsApi("api_extend_subscription")) {
                    monthGroup?.let { group ->
                        OptionsMenu(t("connection.extend"), group, false, providerMatch?.currency ?: "", onRenew)
                    }
                }
                // Buy traffic also needs at least one option, so an empty traffic group draws no
                // button. The currency falls back to an empty string when there is no provider.
                if (providerMatch.allowsApi("api_buy_traffic")) {
                    trafficGroup?.takeIf { it.options.isNotEmpty() }?.let { group ->
                        OptionsMenu(t("connection.buy_traffic"), group, true, providerMatch?.currency ?: "", onBuyTraffic)
                    }
                }
                // The ping menu has no permission check and is present in every title bar.
                PingMenu(onPing)
                // Device entries need the subscription not to be imported and the provider allowing the
                // devices API.
                val showDevices = !imported && providerMatch.allowsApi("api_get_devices")
                // The delete entry stays in the more menu either way. This flag, like showDevices,
                // only enables or disables the entry.
                val canDelete = providerMatch.allowsApi("api_delete_subscription")
                MoreMenu(showDevices, canDelete, onDevices, onCopyKey, onDeleteSubscription)
            }

            // A collapsed group is marked while a connection is being made.
            CollapseToggle(
                !expanded,
                !expanded && connecting,
                onToggleExpand,
            )
        }

        // Badge row: the device limit (skipped for imported keys), the traffic and the expiry
        // date.
        FlowRow(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // An imported key has no device list, so it shows no device badge.
            if (!imported) {
                PillBadge(
                    FormatUtils.infOrNum(deviceLimit),
                    icon = Icons.Filled.Smartphone,
                    size = BadgeSize.Small,
                )
            }
            PillBadge(
                FormatUtils.formatTraffic(subscription.meta),
                size = BadgeSize.Small,
            )
            // All three expiry colors come from the same isExpireSoon test, so text, background
            // and border switch to the danger colors together. An expiry of 0 or below never
            // counts as soon.
            PillBadge(
                t("connection.until") + " " + FormatUtils.formatDate(subscription.meta.expireAt),
                contentColor = if (isExpireSoon(subscription.meta.expireAt)) XbitColors.danger else XbitColors.textDim,
                backgroundColor = if (isExpireSoon(subscription.meta.expireAt)) XbitColors.dangerChipBg else XbitColors.overlay04,
                borderColor = if (isExpireSoon(subscription.meta.expireAt)) XbitColors.dangerChipBorder else XbitColors.border,
                size = BadgeSize.Small,
            )
        }
    }
}

/**
 * The card-wide ping slide over the server list. Closed, it is one ping button; open, it shows the
 * three ping types for every server of the subscription, and picking one closes it again.
 */
@Composable
private fun ServerSlideButtons(
    openSlide: Int?,
    onSetOpenSlide: (Int?) -> Unit,
    onPing: (PingType) -> Unit,
) {
    // The horizontal padding of 14dp matches LoginCard, so the slide lines up with the tariff text
    // below it.
    Box(Modifier.padding(horizontal = 14.dp, vertical = 8.dp)) {
        // Only PingSlidePage opens the action row. Both null and ServerSlidePage show the single
        // ping button.
        if (openSlide == PingSlidePage) {
            // The slide is closed before the ping is requested, so the row falls back to one
            // button right after the choice.
            ServerPingActions(enabled = true, onPing = { type ->
                onSetOpenSlide(null)
                onPing(type)
            })
        } else {
            ServerPingActionButton(
                text = t("connection.ping"),
                enabled = true,
                onClick = { onSetOpenSlide(PingSlidePage) },
            )
        }
    }
}

/**
 * The month tariff group the subscription belongs to (or the login / purchase placeholder): its
 * header, description and options in months with their prices. Nothing is drawn without a group.
 */
@Composable
private fun LoginCard(provider: Provider?, group: TariffGroup?) {
    // In the branch without servers the caller always passes a group, a placeholder if none was
    // found. In the branch with servers a missing month group makes this draw nothing.
    if (group == null) return
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // The header is always drawn; the description only when it is not blank.
        Text(group.header, style = montserratBoldStyle(14.sp, XbitColors.text))
        if (group.description.isNotBlank()) {
            Text(group.description, style = mediumStyle(12.sp, XbitColors.textDim))
        }
        // Placeholder groups have no options, so they show only their header. Options are labelled
        // as month tariffs in the provider's currency, or with an empty currency when the provider
        // is null.
        group.options.forEach { option ->
            TariffOptionLabel(option, provider?.currency ?: "", isTraffic = false)
        }
    }
}

/**
 * The servers as a grid of [columns] slides, [cardHeight] high, scrolling past [maxRows] rows. Only
 * one slide is open at a time.
 */
@Composable
private fun ServerList(
    servers: List<ServerProfile>,
    selectedIndex: Int,
    runningIndex: Int,
    pingStates: Map<Int, PingState>,
    nodeLoads: Map<String, Double>,
    enabled: Boolean,
    onSelect: (Int) -> Unit,
    onPing: (ServerProfile, PingType) -> Unit,
    columns: Int,
    maxRows: Int,
    cardHeight: Dp,
) {
    // Index of the one slide currently swiped open, or null. It resets to null when a server list
    // that is not equal to the previous one arrives.
    var openedIndex by remember(servers) { mutableStateOf<Int?>(null) }
    // Height is capped at maxRows cards, which with the caller's values is 4 × 50dp = 200dp.
    // Longer lists scroll inside the card instead of growing it.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(max = cardHeight * maxRows)
            .verticalScroll(rememberScrollState()),
    ) {
        // chunked splits the servers into rows of at most columns entries: 7 servers with 3
        // columns give rows of 3, 3 and 1.
        servers.chunked(columns).forEach { row ->
            Row(modifier = Modifier.fillMaxWidth().height(cardHeight)) {
                // key keeps each slide's remembered pager position and tap timing attached to its
                // server index within the row.
                row.forEach { server ->
                    key(server.index) {
                        // Each cell takes an equal share of the row. onClosed clears openedIndex
                        // only while it still points at this server, so a late close from one
                        // slide does not drop a slide that has just been opened.
                        Box(modifier = Modifier.weight(1f)) {
                            // Servers with no ping entry show Idle.
                            ServerSlide(
                                server,
                                selected = server.index == selectedIndex,
                                active = server.index == runningIndex,
                                load = nodeLoadFor(nodeLoads, server.address),
                                pingState = pingStates[server.index] ?: PingState.Idle,
                                enabled = enabled,
                                opened = openedIndex == server.index,
                                onOpened = { openedIndex = server.index },
                                onClosed = { if (openedIndex == server.index) openedIndex = null },
                                onClick = { onSelect(server.index) },
                                onDoubleClick = {},
                                onPing = { type -> onPing(server, type) },
                            )
                        }
                    }
                }
                // Pads a short last row with empty weighted spacers so its cells keep the same
                // width as full rows. The row of 1 in the example above gets 2 spacers.
                repeat(columns - row.size) { Spacer(Modifier.weight(1f)) }
            }
        }
    }
}

/**
 * A 32dp square toggle whose arrow points down while collapsed and up while expanded. active
 * switches it to the success colors, which the title bar uses for a collapsed card that is
 * connecting.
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


// Dropdown options menu of a subscription group, with its button, label and
// option entries.

@Composable
private fun OptionsMenu(
    label: String,
    group: TariffGroup,
    isTraffic: Boolean,
    currency: String,
    onSelect: (TariffOption) -> Unit
) {
    // Open flag local to this button, so each options menu opens and closes on its own.
    var expanded by remember { mutableStateOf(false) }
    // Styled from the success color, while the ping and more buttons use the secondary color.
    val buttonStyle = buttonStyleFor(XbitColors.success)
    Box {
        // Tapping only opens the dropdown; the choice happens in an item. The 999dp corner radius
        // is limited to half the button height, which gives the pill shape. A border is drawn only
        // when the style's border is not transparent.
        Surface(
            onClick = { expanded = true },
            modifier = Modifier
                .height(MenuButtonHeight)
                .defaultMinSize(minWidth = MenuButtonMinWidth),
            shape = RoundedCornerShape(999.dp),
            color = buttonStyle.background,
            border = if (buttonStyle.border != Color.Transparent) BorderStroke(1.dp, buttonStyle.border) else null
        ) {
            // Uppercased label followed by a down chevron inside one pill-shaped button.
            Row(
                modifier = Modifier
                    .fillMaxHeight()
                    .padding(
                        start = MenuButtonStartPadding,
                        end = MenuButtonEndPadding
                    ),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                Text(
                    text = label.uppercase(),
                    style = buttonLabelStyle(buttonStyle.label, MenuButtonFontSize)
                )
                Icon(
                    imageVector = Icons.Filled.KeyboardArrowDown,
                    contentDescription = null,
                    modifier = Modifier
                        .padding(start = MenuButtonIconSpacing)
                        .size(18.dp),
                    tint = buttonStyle.label
                )
            }
        }

        // Dismissing by tapping outside only closes the menu and selects nothing.
        DropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false }
        ) {
            // One entry per option, in the group's order. Example of the fallback below: an option
            // with an empty tariffId in a group whose tariffId is "A" is sent as a copy carrying
            // "A". The option in the group itself is left as it was, because copy builds a new
            // object.
            group.options.forEach { option ->
                DropdownMenuItem(
                    text = {
                        TariffOptionLabel(option, currency, isTraffic)
                    },
                    onClick = {
                        expanded = false
                        // Options without their own tariff id fall back to the group's.
                        onSelect(option.copy(tariffId = option.tariffId.ifEmpty { group.tariffId }))
                    }
                )
            }
        }
    }
}

/**
 * Title-bar menu with devices, copy key and delete. Devices and delete are always listed but are
 * disabled by their flags; copy key is always enabled.
 */
@Composable
private fun MoreMenu(
  devicesEnabled: Boolean,
  deleteEnabled: Boolean,
  onDevices: () -> Unit,
  onCopyKey: () -> Unit,
  onDeleteSubscription: () -> Unit,
) {
  // Open flag local to this menu; every item sets it back to false before calling its action.
  var expanded by remember { mutableStateOf(false) }
  val moreButtonStyle = buttonStyleFor(XbitColors.secondary)

  Box {
    Surface(
      onClick = { expanded = true },
      modifier = Modifier
        .height(MenuButtonHeight)
        .defaultMinSize(minWidth = MenuButtonMinWidth),
      shape = RoundedCornerShape(999.dp),
      color = moreButtonStyle.background,
      border = if (moreButtonStyle.border != Color.Transparent) {
        BorderStroke(1.dp, moreButtonStyle.border)
      } else {
        null
      },
    ) {
      Row(
        modifier = Modifier
          .fillMaxHeight()
          .padding(start = MenuButtonStartPadding, end = MenuButtonEndPadding),
        verticalAlignment = Alignment.CenterVertically,
      ) {
        Text(
          text = t("connection.more").uppercase(),
          style = buttonLabelStyle(
            color = moreButtonStyle.label,
            fontSize = MenuButtonFontSize,
          ),
        )
        Icon(
          imageVector = Icons.Filled.KeyboardArrowDown,
          contentDescription = null,
          modifier = Modifier
            .padding(start = MenuButtonIconSpacing)
            .size(18.dp),
          tint = moreButtonStyle.label,
        )
      }
    }

    // Items appear in a fixed order: devices, copy key, delete.
    DropdownMenu(
      expanded = expanded,
      onDismissRequest = { expanded = false },
    ) {
      DropdownMenuItem(
        text = { Text(t("connection.devices")) },
        onClick = {
          expanded = false
          onDevices()
        },
        enabled = devicesEnabled,
      )
      DropdownMenuItem(
        text = { Text(t("connection.copySubscriptionKey")) },
        onClick = {
          expanded = false
          onCopyKey()
        },
      )
      DropdownMenuItem(
        text = { Text(t("connection.deleteSubscription")) },
        onClick = {
          expanded = false
          onDeleteSubscription()
        },
        enabled = deleteEnabled,
      )
    }
  }
}

/**
 * An extension on ColumnScope, so its items can be placed straight inside a DropdownMenu content
 * block. They share the menu's open flag through menuState. Update and export appear only when
 * their flags are set; backup always appears.
 */
@Composable
private fun ColumnScope.moreMenuItems(
    showUpdate: Boolean,
    onUpdate: () -> Unit,
    onBackup: () -> Unit,
    showExport: Boolean,
    onExport: () -> Unit,
    menuState: MutableState<Boolean>,
) {
    if (showUpdate) {
        // Each click lambda is remembered per action, so a new lambda is built only when that
        // action changes. Each one closes the menu before running the action.
        DropdownMenuItem(
            text = { Text(t("server.menu.update")) },
            onClick = remember(onUpdate) {
                {
                    setMoreMenuExpanded(menuState, false)
                    onUpdate()
                }
            },
        )
    }
    DropdownMenuItem(
        text = { Text(t("server.menu.backup")) },
        onClick = remember(onBackup) {
            {
                setMoreMenuExpanded(menuState, false)
                onBackup()
            }
        },
    )
    if (showExport) {
        DropdownMenuItem(
            text = { Text(t("server.menu.export")) },
            onClick = remember(onExport) {
                {
                    setMoreMenuExpanded(menuState, false)
                    onExport()
                }
            },
        )
    }
}

@Composable
private fun PingMenu(
    onPing: (PingType) -> Unit,
) {
    // The open flag is kept as a MutableState object rather than a delegated var, so the helper
    // functions below can read and write it by reference.
    val menuState = remember { mutableStateOf(false) }
    val pingStyle = buttonStyleFor(XbitColors.secondary)
    Box {
        // The click and dismiss lambdas are remembered without keys. They only touch menuState,
        // which is itself remembered for the life of this menu.
        Surface(
            modifier = Modifier
                .height(MenuButtonHeight)
                .defaultMinSize(minWidth = MenuButtonMinWidth),
            color = pingStyle.background,
            shape = RoundedCornerShape(999.dp),
            border = if (pingStyle.border != Color.Transparent) BorderStroke(1.dp, pingStyle.border) else null,
            onClick = remember { { setPingMenuExpanded(menuState, true) } },
        ) {
            Row(
                modifier = Modifier
                    .fillMaxHeight()
                    .padding(start = MenuButtonStartPadding, end = MenuButtonEndPadding),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = t("connection.ping").uppercase(),
                    style = buttonLabelStyle(pingStyle.label, MenuButtonFontSize),
                )
                Icon(
                    imageVector = Icons.Filled.KeyboardArrowDown,
                    contentDescription = null,
                    modifier = Modifier
                        .padding(start = MenuButtonIconSpacing)
                        .size(18.dp),
                    tint = pingStyle.label,
                )
            }
        }
        // The items close the menu themselves through pingMenuDismiss before calling onPing.
        DropdownMenu(
            expanded = isPingMenuExpanded(menuState),
            onDismissRequest = remember { { pingMenuDismiss(menuState) } },
        ) {
            pingMenuItems(onPing, menuState)
        }
    }
}

/**
 * Thin wrappers over the MutableState, so the ping menu opens, closes and is read through named
 * calls.
 */
private fun isPingMenuExpanded(menuState: MutableState<Boolean>): Boolean = menuState.value

private fun setPingMenuExpanded(menuState: MutableState<Boolean>, expanded: Boolean) {
    menuState.value = expanded
}

/**
 * Same wrapper for the menu items built by moreMenuItems.
 */
private fun setMoreMenuExpanded(menuState: MutableState<Boolean>, expanded: Boolean) {
    menuState.value = expanded
}

// Ping dropdown menu items and the server slide pager that shows a server row
// and its ping actions.

// Dismiss handler of the ping menu: collapses it.
private fun pingMenuDismiss(state: MutableState<Boolean>) {
    setPingMenuExpanded(state, false)
}

/**
 * Internal, so it can be used anywhere in the module. It shows three fixed items, ICMP, TCP and
 * HTTP in that order, with literal labels. Each closes the menu through pingMenuDismiss before
 * calling onPing with its type.
 */
@Composable
internal fun ColumnScope.pingMenuItems(
    onPing: (PingType) -> Unit,
    state: MutableState<Boolean>
) {
    DropdownMenuItem(
        text = {
            Text("ICMP")
        },
        onClick = {
            pingMenuDismiss(state)
            onPing(PingType.ICMP)
        }
    )

    DropdownMenuItem(
        text = {
            Text("TCP")
        },
        onClick = {
            pingMenuDismiss(state)
            onPing(PingType.TCP)
        }
    )

    DropdownMenuItem(
        text = {
            Text("HTTP")
        },
        onClick = {
            pingMenuDismiss(state)
            onPing(PingType.HTTP)
        }
    )
}

/**
 * A server cell drawn as a horizontal pager of four virtual pages over two real ones. It starts on
 * virtual page 1, the server row. Through the wrap copies the ping actions sit on both sides of
 * it, so a swipe either way reaches them.
 */
@Composable
private fun ServerSlide(
    profile: ServerProfile,
    selected: Boolean,
    active: Boolean,
    load: Double?,
    pingState: PingState,
    enabled: Boolean,
    opened: Boolean,
    onOpened: () -> Unit,
    onClosed: () -> Unit,
    onClick: () -> Unit,
    onDoubleClick: () -> Unit,
    onPing: (PingType) -> Unit
) {
    // Two real pages: the server row and the ping actions.
    val realPages = ServerSlideCount
    // 2 real pages plus one wrap copy at each end gives 4 virtual pages.
    val virtualPages = virtualPageCount(realCount = realPages)
    // realPage maps initial page 1 to real page 0, so a fresh slide shows the server row.
    val pagerState = rememberPagerState(
        initialPage = 1,
        pageCount = { serverSlidePageCount(virtualPages) }
    )
    // The fling behavior goes to the custom gesture modifier, because the pager's own scrolling is
    // switched off.
    val flingBehavior = PagerDefaults.flingBehavior(state = pagerState)
    val scope = rememberCoroutineScope()

    // Watches the current page and the scrolling flag together and hands each pair to
    // ServerSlidePageCollector with the open and close callbacks. snapshotFlow emits a pair only
    // when it differs from the last one. The effect restarts only when pagerState or the page
    // count changes, so it keeps the callbacks it started with.
    LaunchedEffect(pagerState, virtualPages) {
        snapshotFlow { pagerState.currentPage to pagerState.isScrollInProgress }
            .collect(
                ServerSlidePageCollector(
                    pagerState = pagerState,
                    virtualCount = virtualPages,
                    onClosed = onClosed,
                    onOpened = onOpened
                )
            )
    }

    // Runs each time opened changes. When this slide is no longer the opened one, for example
    // because ServerList opened another, it animates back to page 1 so the server row shows again.
    // If the page is already 1, nothing moves.
    LaunchedEffect(opened) {
        if (!opened && pagerState.currentPage != 1) {
            pagerState.animateScrollToPage(page = 1)
        }
    }

    // Swiping is handled by serverSlideGesture, so the pager's own scrolling is off.
    HorizontalPager(
        state = pagerState,
        modifier = Modifier
            .fillMaxWidth()
            .serverSlideGesture(
                enabled = enabled,
                pagerState = pagerState,
                flingBehavior = flingBehavior
            ),
        beyondViewportPageCount = 1,
        verticalAlignment = Alignment.CenterVertically,
        userScrollEnabled = false
    ) { virtualPage ->
        when (realPage(virtualPage = virtualPage, realCount = realPages)) {
            // realPage with two real pages only yields 0 or 1, so the else branch below draws
            // nothing for any other value.
            ServerSlidePage -> ServerRow(
                profile = profile,
                selected = selected,
                active = active,
                load = load,
                pingState = pingState,
                enabled = enabled,
                onClick = onClick,
                onDoubleClick = onDoubleClick
            )
            // Ping requests run animateThenPing inside a coroutine launched from
            // rememberCoroutineScope, so it may suspend on pagerState. That coroutine is cancelled
            // if the slide leaves composition.
            PingSlidePage -> ServerPingActions(
                enabled = enabled,
                onPing = { pingType ->
                    scope.launch {
                        animateThenPing(
                            pagerState = pagerState,
                            onPing = onPing,
                            type = pingType
                        )
                    }
                }
            )
            else -> {}
        }
    }
}

/**
 * Three equal-width buttons for ICMP, TCP and HTTP with a 4dp gap. enabled passes straight through
 * to each button.
 */
@Composable
private fun ServerPingActions(
    enabled: Boolean,
    onPing: (PingType) -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(ServerSlideButtonGap),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        ServerPingActionButton(
            text = t("connection.ping_icmp_menu"),
            enabled = enabled,
            onClick = { onPing(PingType.ICMP) },
            modifier = Modifier.weight(1f),
        )
        ServerPingActionButton(
            text = t("connection.ping_tcp_menu"),
            enabled = enabled,
            onClick = { onPing(PingType.TCP) },
            modifier = Modifier.weight(1f),
        )
        ServerPingActionButton(
            text = t("connection.ping_http_menu"),
            enabled = enabled,
            onClick = { onPing(PingType.HTTP) },
            modifier = Modifier.weight(1f),
        )
    }
}

/**
 * A disabled button both refuses clicks through the Surface's enabled flag and is dimmed to half
 * alpha. The label is kept to one ellipsized line, so narrow cells in the three-column grid do not
 * grow taller.
 */
@Composable
private fun ServerPingActionButton(
    text: String,
    enabled: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Surface(
        onClick = onClick,
        enabled = enabled,
        modifier = modifier
            .height(ServerSlideButtonHeight)
            .alpha(if (enabled) 1f else 0.5f),
        shape = RoundedCornerShape(8.dp),
        color = XbitColors.surface2,
    ) {
        Box(contentAlignment = Alignment.Center) {
            Text(
                text = text,
                style = mediumStyle(
                    fontSize = ServerSlideButtonFontSize,
                    color = XbitColors.text,
                ),
                textAlign = TextAlign.Center,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/**
 * When disabled, the modifier comes back unchanged, so a slide cannot be swiped at all while the
 * card is connecting. Example for the trigger below: a touch slop of 8 px gives a 24 px swipe
 * distance.
 */
private fun Modifier.serverSlideGesture(
    enabled: Boolean,
    pagerState: PagerState,
    flingBehavior: TargetedFlingBehavior,
): Modifier {
    if (!enabled) return this
    // pointerInput restarts its block when pagerState or flingBehavior changes; enabled switching
    // back on adds the modifier anew.
    return pointerInput(pagerState, flingBehavior) {
        // A swipe only counts once it travels three times the touch slop.
        val swipeTriggerPx = viewConfiguration.touchSlop * 3f
        // coroutineScope supplies the scope passed on to detectServerSlideGesture. The block does
        // not return until every coroutine started in that scope has finished.
        coroutineScope {
            serverSlideGestureBlock(
                scope = this,
                swipeTriggerPx = swipeTriggerPx,
                pagerState = pagerState,
                flingBehavior = flingBehavior,
            )
        }
    }
}

// Waits for each gesture in turn and lets detectServerSlideGesture scroll the pager with it.
private suspend fun PointerInputScope.serverSlideGestureBlock(
    scope: CoroutineScope,
    swipeTriggerPx: Float,
    pagerState: PagerState,
    flingBehavior: TargetedFlingBehavior,
) {
    // awaitEachGesture waits for all pointers to lift before it starts the next round, so each
    // swipe is handled once.
    awaitEachGesture {
        detectServerSlideGesture(swipeTriggerPx, scope, pagerState, flingBehavior)
    }
}

// Maps a pager page, including the wrap-around pages at both ends, to an index in the real list.
internal fun realPage(
    virtualPage: Int,
    realCount: Int,
): Int = when (virtualPage) {
    // With two real pages there are four virtual ones: 0 → 1, 1 → 0, 2 → 1, 3 → 0. The pager's
    // first and last pages therefore repeat the opposite ends of the real list.
    0 -> realCount - 1
    // The last virtual page is realCount + 1, which is 3 for two real pages.
    virtualPageCount(realCount) - 1 -> 0
    else -> virtualPage - 1
}

// One server entry: a tap selects it, a second tap within the double-tap timeout triggers onDoubleClick.
@Composable
private fun ServerRow(
    profile: ServerProfile,
    selected: Boolean,
    active: Boolean,
    load: Double?,
    pingState: PingState,
    enabled: Boolean,
    onClick: () -> Unit,
    onDoubleClick: () -> Unit,
) {
    // The running server wins over the selected one, so a server that is both gets the success
    // background.
    val bg = when {
        active -> XbitColors.successBg
        selected -> XbitColors.border
        else -> Color.Transparent
    }
    // The platform's double-tap timeout decides how close two taps must be to count as one double
    // tap.
    val doubleTapTimeoutMs = LocalViewConfiguration.current.doubleTapTimeoutMillis
    // Time of the last single tap, or 0 when there is none. Starting at 0 makes the first tap
    // always count as a single tap.
    val lastClickTime = remember { mutableLongStateOf(0L) }
    Surface(
        modifier = Modifier.fillMaxWidth().alpha(if (enabled) 1f else 0.5f),
        shape = XbitShapes.sm,
        color = bg,
        contentColor = XbitColors.text,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(
                    enabled = enabled,
                    onClick = {
                            val now = System.currentTimeMillis()
                            val timeSinceLastClick = now - lastClickTime.longValue
                    
                            if (timeSinceLastClick <= doubleTapTimeoutMs) {
                                // Resetting to 0 makes a third quick tap count as a new single tap
                                // rather than another double. Example with a 300 ms timeout: taps
                                // at 1000 ms and 1200 ms give onClick, then onDoubleClick.
                                // ServerList passes an empty onDoubleClick, so that second tap
                                // does nothing.
                                lastClickTime.longValue = 0L
                                onDoubleClick()
                            } else {
                                // Only single taps store their time; the stored time starts the
                                // window for the next double tap.
                                lastClickTime.longValue = now
                                onClick()
                            }
                        },
                )
                .padding(horizontal = 12.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Server name + description
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Server name, falling back to a numbered label
                val displayName = profile.name.ifEmpty { t("connection.server_n", mapOf("n" to (profile.index + 1).toString())) }
                // The fallback label numbers from one, so a nameless server with index 0 is passed
                // n = 1. ServerName then colors the name by its load level.
                ServerName(displayName, load)

                // Description
                if (profile.description.isNotEmpty()) {
                    // The description is drawn only when it is not empty, in dim 10sp text.
                    Text(
                        text = profile.description,
                        style = mediumStyle(fontSize = 10.sp, color = XbitColors.textDim),
                    )
                }
            }

            // Ping indicator
            Row(verticalAlignment = Alignment.CenterVertically) {
                // PingIndicator draws nothing for Idle, so servers that were never pinged leave
                // this spot empty.
                PingIndicator(pingState)
            }

            // Load icon
            serverLoadLevel(load)?.let { level ->
                Icon(
                    imageVector = Icons.Filled.LocalFireDepartment,
                    contentDescription = null,
                    modifier = Modifier
                        .padding(start = 8.dp)
                        .size(14.dp)
                        .align(Alignment.Top),
                    tint = if (level == ServerLoadLevel.Danger) XbitColors.danger else XbitColors.warning,
                )
            }
        }
    }
}

/**
 * 60 × 60 × 72 = 259200 seconds, which is 72 hours. It is compared with seconds, not milliseconds.
 */
private const val EXPIRE_SOON_THRESHOLD_SEC = 60L * 60L * 72L

/**
 * A load equal to a threshold already reaches that level: 80 is Warning and 95 is Danger.
 */
private const val SERVER_LOAD_WARNING_THRESHOLD = 80.0

private const val SERVER_LOAD_DANGER_THRESHOLD = 95.0

/**
 * Loads are looked up by the nodeAddressKey of the address. An empty key, a missing entry or a
 * non-finite value such as NaN or infinity all give null, so no load color or icon is shown.
 */
private fun nodeLoadFor(loads: Map<String, Double>, address: String): Double? {
    val key = nodeAddressKey(address)
    return key.takeIf { it.isNotEmpty() }?.let { loads[it]?.takeIf(Double::isFinite) }
}

/**
 * Danger is checked first, so 97 is Danger rather than Warning. Values of 79.9, NaN or null give
 * null, which stands for a normal load.
 */
private fun serverLoadLevel(load: Double?): ServerLoadLevel? {
    val value = load?.takeIf(Double::isFinite) ?: return null
    return when {
        value >= SERVER_LOAD_DANGER_THRESHOLD -> ServerLoadLevel.Danger
        value >= SERVER_LOAD_WARNING_THRESHOLD -> ServerLoadLevel.Warning
        else -> null
    }
}

/**
 * A null provider allows every API, so with no provider matched every permission check in the
 * title bar passes. Otherwise the provider's own allowsApi gives the answer.
 */
private fun Provider?.allowsApi(name: String): Boolean =
    this?.allowsApi(name) ?: true

/**
 * expireAt is read as Unix seconds, because it is compared with the clock divided by 1000. A value
 * of 0 or below means there is no expiry, and it never warns.
 */
private fun isExpireSoon(expireAt: Long): Boolean {
    if (expireAt <= 0L) return false
    // Example: 100000 seconds left is under 259200 and warns. An expiry already in the past gives
    // a negative value and warns too.
    val left = expireAt - System.currentTimeMillis() / 1000L
    return left <= EXPIRE_SOON_THRESHOLD_SEC
}

@Composable
private fun ServerName(
    name: String,
    load: Double?,
) {
    // The name color follows serverLoadLevel, the same thresholds that decide the fire icon's tint
    // in ServerRow.
    val nameColor = when (serverLoadLevel(load)) {
        ServerLoadLevel.Warning -> XbitColors.warning
        ServerLoadLevel.Danger -> XbitColors.danger
        null -> XbitColors.text
    }
    Text(
        text = name,
        style = mediumStyle(14.sp, nameColor),
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
    )
}

@Composable
private fun PingIndicator(state: PingState) {
    // Loading shows a 14dp spinner. Done shows the milliseconds, or the not-available text in the
    // danger color when ms is null.
    when (state) {
        is PingState.Idle -> Unit
        is PingState.Loading -> CircularProgressIndicator(
            modifier = Modifier.size(14.dp),
            color = XbitColors.primary,
            strokeWidth = 2.dp,
        )
        is PingState.Done -> Text(
            text = state.ms?.let { "$it ${t("connection.ms")}" } ?: t("connection.ping_na"),
            style = mediumStyle(
                12.sp,
                if (state.ms == null) XbitColors.danger else XbitColors.textDim,
            ),
        )
    }
}

/**
 * Two extra pages, one wrap copy at each end; 2 real pages give 4.
 */
private fun virtualPageCount(realCount: Int) = realCount + 2

// The pager shows every virtual page, the wrap-around copies included.
private fun serverSlidePageCount(virtualPages: Int): Int = virtualPages

/**
 * Only raised levels are listed here; serverLoadLevel returns null for a normal load.
 */
private enum class ServerLoadLevel { Warning, Danger }
