package su.torvilia.app.ui.connection.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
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
import su.torvilia.app.domain.model.TariffOption
import su.torvilia.app.domain.model.TariffParser
import su.torvilia.app.ui.theme.XbitColors
import su.torvilia.app.ui.theme.XbitShapes

private val MenuButtonHeight = 32.dp
private val MenuButtonMinWidth = 50.dp
private val MenuButtonStartPadding = 12.dp
private val MenuButtonEndPadding = 8.889.dp
private val MenuButtonIconSpacing = 6.222.dp
private val MenuButtonFontSize = 12.sp
private val ServerSlideButtonHeight = 40.dp
private val ServerSlideButtonGap = 4.dp
private val ServerSlideButtonFontSize = 12.sp

/**
 * These are the page values held in openSlide, and null there means no menu is open.
 * ServerSlideCount matches the two pages.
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
    val clipboard = LocalClipboardManager.current
    // Какое меню (Сервер/Пинг) открыто сейчас — одно на всю карточку, т.к. шапка одна.
    // Сбрасывается при смене источника подписки.
    val openSlide = remember(subscription.source) { mutableStateOf<Int?>(null) }

    // Each tariff lookup is cached per provider and subscription pair. It reruns only when one of
    // them changes, not on every recomposition.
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
            ProviderTitleBar(
                subscription = subscription,
                imported = imported,
                expanded = !collapsed,
                connecting = connecting,
                openSlide = openSlide.value,
                onSetOpenSlide = { openSlide.value = it },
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

            // Collapsing hides only the body. openSlide is not reset, and the title bar still
            // receives it.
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
                        // The state is read once here and passed down as a plain value. Changes
                        // still go back through openSlide.value.
                        val openSlideValue = openSlide.value
                        Box(modifier = Modifier.fillMaxWidth()) {
                            // Слайд-кнопки «Сервер» / пинг сидят над списком прокси, слева над
                            // блоком серверов — сразу под шапкой.
                            ServerSlideButtons(
                                openSlide = openSlideValue,
                                onSetOpenSlide = { openSlide.value = it },
                                onPing = { onPing(it) },
                            )

                            // True only when the provider has neither a "month" nor a "traffic"
                            // tariff group. It decides which placeholder group the login card gets
                            // when there are no servers.
                            val importedContent = group == null && trafficGroup == null

                            // A null provider and a provider with an empty profile list are
                            // treated the same way: only the login card is drawn, never a server
                            // list.
                            if (provider == null || provider.profiles.isEmpty()) {
                                // Без серверов — показываем только карточку входа / покупки, без
                                // пустого списка серверов. Без группы: вход, если нет ни одной
                                // группы тарифов, иначе покупка.
                                LoginCard(
                                    provider = provider,
                                    group = group ?: if (importedContent)
                                        TariffGroup("Вход", emptyList(), "month")
                                    else
                                        TariffGroup("Покупка", emptyList(), "month"),
                                )
                            } else {
                                // Баланс/вход — только в блоке подписки, где есть серверы
                                LoginCard(provider = provider, group = group)

                                // Один список всех нод провайдера, сеткой по флагу + названию.
                                ServerList(
                                    provider = provider,
                                    selectedIndex = selectedIndex,
                                    runningIndex = runningIndex,
                                    pingStates = pingStates,
                                    nodeLoads = nodeLoads,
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
