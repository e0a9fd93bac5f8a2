/*
 * Renders one provider's detail page: a header with a back button, avatar and name, an optional
 * description, contact badges, then a card for each month tariff group and each traffic tariff
 * group. ProviderScreen reads subscriptions and the selected provider from the view model and
 * splits the provider's tariffs into month and traffic groups. It also builds purchase callbacks
 * that launch buySubscription or buyTraffic in a composition-bound coroutine scope.
 * ProviderTariffs binds each callback to its group, and the cards bind the chosen option (and, for
 * traffic, the matched subscription) before calling it. Buy buttons show only when the provider
 * allows the matching API action, and traffic buys also need a subscription for that tariff.
 */
package su.torvilia.app.ui.provider

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import su.torvilia.app.domain.model.Provider
import su.torvilia.app.domain.model.Subscription
import su.torvilia.app.domain.model.TariffGroup
import su.torvilia.app.domain.model.TariffOption
import su.torvilia.app.domain.model.TariffParser
import su.torvilia.app.ui.components.BadgeSize
import su.torvilia.app.ui.components.ButtonSize
import su.torvilia.app.ui.components.PillBadge
import su.torvilia.app.ui.components.PillButton
import su.torvilia.app.ui.components.ProviderAvatar
import su.torvilia.app.ui.components.SelectorDropdown
import su.torvilia.app.ui.components.TariffOptionLabel
import su.torvilia.app.ui.i18n.t
import su.torvilia.app.ui.icons.youTube
import su.torvilia.app.ui.theme.XbitCard
import su.torvilia.app.ui.theme.XbitColors
import su.torvilia.app.ui.theme.XbitShapes
import su.torvilia.app.ui.theme.boldStyle
import su.torvilia.app.ui.theme.mediumStyle
import su.torvilia.app.ui.theme.montserratBoldStyle
import su.torvilia.app.ui.theme.whiteBodyStyle
import su.torvilia.app.util.FormatUtils
import su.torvilia.app.util.openUrl

/**
 * Entry composable for the page; the caller supplies the scroll state, so the caller keeps the
 * scroll position and can restore it.
 */
@Composable
fun ProviderScreen(
    provider: Provider,
    onBack: () -> Unit,
    viewModel: ProviderViewModel,
    scrollState: ScrollState,
) {
    val context = LocalContext.current
    // Purchases run in this scope, so coroutines still running when the screen leaves composition
    // are cancelled with it.
    val scope = rememberCoroutineScope()

    // Both flows are collected with lifecycle awareness, so collection pauses while the lifecycle
    // is below started and resumes with the latest values.
    val providerSubscriptions by viewModel.subscriptions.collectAsStateWithLifecycle()
    val currentProvider by viewModel.selectedProvider.collectAsStateWithLifecycle()

    // Parsing is cached per provider instance and only reruns when a different provider is passed;
    // "month" and "traffic" select which kind of group TariffParser returns.
    val monthGroups = remember(provider) { TariffParser.groups(provider, "month") }
    val trafficGroups = remember(provider) { TariffParser.groups(provider, "traffic") }
    // The view model's subscriptions apply only when its selected provider has the same providerId
    // as the one shown. For example, if provider A is selected while B is shown, the list is
    // empty, so no traffic card finds a subscription and its buy button stays disabled.
    val activeProviderSubscriptions =
        if (currentProvider?.providerId == provider.providerId) providerSubscriptions else emptyList()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(scrollState)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        ProviderHeader(provider = provider, onBack = onBack)

        // An empty description is skipped entirely; when shown, its 24dp vertical padding is added
        // on top of the column's 12dp spacing.
        if (provider.description.isNotEmpty()) {
            Text(
                text = provider.description,
                style = whiteBodyStyle(13.sp),
                modifier = Modifier.padding(vertical = 24.dp),
            )
        }

        ContactBadges(provider = provider, context = context)

        // Remembered so the callback keeps its identity across recompositions and the child
        // lambdas remembered with it as a key are not rebuilt each time.
        val onBuyMonth = remember(scope, viewModel, provider, context) {
            { group: TariffGroup, option: TariffOption ->
                scope.launch { buySubscription(option, viewModel, provider, context, group) }
                // Makes the lambda return Unit instead of the Job from launch, so its inferred
                // type matches the (TariffGroup, TariffOption) -> Unit parameter of
                // ProviderTariffs.
                Unit
            }
        }
        // Not keyed on provider, because buyTraffic is not given the provider.
        val onBuyTraffic = remember(scope, viewModel, context) {
            { sub: Subscription, group: TariffGroup, option: TariffOption ->
                scope.launch { buyTraffic(option, viewModel, sub, context, group) }
                Unit
            }
        }

        // Receives the filtered subscription list, not the raw one, so a stale selection for
        // another provider cannot enable traffic purchases.
        ProviderTariffs(
            provider = provider,
            monthGroups = monthGroups,
            trafficGroups = trafficGroups,
            providerSubscriptions = activeProviderSubscriptions,
            onBuyMonth = onBuyMonth,
            onBuyTraffic = onBuyTraffic,
        )
    }
}

/**
 * The back icon has no content description, and the name takes the remaining row width through
 * weight(1f).
 */
@Composable
private fun ProviderHeader(provider: Provider, onBack: () -> Unit) {
    Row(
        modifier = Modifier,
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        IconButton(onClick = onBack) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null, tint = XbitColors.text)
        }
        ProviderAvatar(provider = provider, size = 48.dp)
        Text(
            text = provider.name,
            style = boldStyle(20.sp, XbitColors.text),
            modifier = Modifier.weight(1f),
        )
    }
}

/**
 * Month cards come first and traffic cards second, each in the order of its list.
 */
@Composable
private fun ProviderTariffs(
    provider: Provider,
    monthGroups: List<TariffGroup>,
    trafficGroups: List<TariffGroup>,
    providerSubscriptions: List<Subscription>,
    onBuyMonth: (TariffGroup, TariffOption) -> Unit,
    onBuyTraffic: (Subscription, TariffGroup, TariffOption) -> Unit,
) {
    // Each group's callback is remembered with both the parent callback and the group as keys, so
    // it changes only when one of them does.
    monthGroups.forEach { group ->
        val onBuy = remember(onBuyMonth, group) {
            { option: TariffOption -> onBuyMonth(group, option) }
        }
        MonthTariffCard(
            provider = provider,
            group = group,
            onBuy = onBuy,
        )
    }

    trafficGroups.forEach { group ->
        val matchedSubscription = providerSubscriptions.firstOrNull { sub ->
            sub.tariff_id == group.tariffId
        }
        // The card calls back with (option, subscription), and this lambda reorders that into the
        // (subscription, group, option) order onBuyTraffic expects.
        val onBuy = remember(onBuyTraffic, group) {
            { option: TariffOption, sub: Subscription -> onBuyTraffic(sub, group, option) }
        }
        TrafficTariffCard(
            provider = provider,
            group = group,
            subscription = matchedSubscription,
            onBuy = onBuy,
        )
    }
}

/**
 * Each badge appears only when its field is non-empty, in a fixed order: site, email, Telegram
 * channel, YouTube channel, Telegram support, VK support; FlowRow wraps them onto new lines when
 * they overflow.
 */
@Composable
private fun ContactBadges(provider: Provider, context: Context) {
    FlowRow(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        if (provider.site.isNotEmpty()) {
            val onClick = remember(context, provider) { { openUrl(context, siteUrl(provider.site)) } }
            PillBadge(
                text = provider.site,
                icon = Icons.Filled.Language,
                contentColor = XbitColors.text,
                size = BadgeSize.Small,
                onClick = onClick,
            )
        }
        if (provider.supportEmail.isNotEmpty()) {
            // Built as a mailto URI from the raw address, with no check of its format.
            val onClick = remember(context, provider) {
                { openUrl(context, "mailto:${provider.supportEmail}") }
            }
            PillBadge(
                text = provider.supportEmail,
                icon = Icons.Filled.Email,
                contentColor = XbitColors.text,
                size = BadgeSize.Small,
                onClick = onClick,
            )
        }
        if (provider.channelTg.isNotEmpty()) {
            // Channel links are passed to openUrl as stored, without the scheme or handle
            // normalisation used for the site and support links.
            val onClick = remember(context, provider) { { openUrl(context, provider.channelTg) } }
            PillBadge(
                text = t("provider.channel_tg"),
                icon = Icons.AutoMirrored.Filled.Send,
                contentColor = XbitColors.text,
                size = BadgeSize.Small,
                onClick = onClick,
            )
        }
        if (provider.channelYt.isNotEmpty()) {
            val onClick = remember(context, provider) { { openUrl(context, provider.channelYt) } }
            PillBadge(
                text = t("provider.channel_yt"),
                icon = youTube,
                contentColor = XbitColors.text,
                size = BadgeSize.Small,
                onClick = onClick,
            )
        }
        if (provider.supportTg.isNotEmpty()) {
            val onClick = remember(context, provider) {
                { openUrl(context, telegramUrl(provider.supportTg)) }
            }
            PillBadge(
                text = t("provider.support_tg"),
                icon = Icons.AutoMirrored.Filled.Send,
                contentColor = XbitColors.text,
                size = BadgeSize.Small,
                onClick = onClick,
            )
        }
        if (provider.supportVk.isNotEmpty()) {
            val onClick = remember(context, provider) {
                { openUrl(context, vkUrl(provider.supportVk)) }
            }
            // The only badge shown without an icon.
            PillBadge(
                text = t("provider.support_vk"),
                contentColor = XbitColors.text,
                size = BadgeSize.Small,
                onClick = onClick,
            )
        }
    }
}

/**
 * Draws one inner surface per option, each with its month count, device limit, price and buy
 * button; infOrNum formats the month and device values.
 */
@Composable
private fun MonthTariffCard(
    provider: Provider,
    group: TariffGroup,
    onBuy: (TariffOption) -> Unit,
) {
    TariffGroupCard(group = group) {
        group.options.forEach { option ->
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = XbitShapes.md,
                color = XbitColors.surface2,
            ) {
                Column(
                    modifier = Modifier.padding(12.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    OptionRow(label = t("provider.months_count"), value = FormatUtils.infOrNum(option.month))
                    OptionRow(label = t("provider.devices_count"), value = FormatUtils.infOrNum(option.hwidDeviceLimit))
                    // Keyed on both onBuy and the option, so each option's button gets its own
                    // stable lambda.
                    val onClick = remember(onBuy, option) { { onBuy(option) } }
                    PriceBuyRow(
                        price = "${option.price} ${provider.currency}",
                        showBuy = provider.allowsApi("api_buy_subscription"),
                        onBuy = onClick,
                    )
                }
            }
        }
    }
}

/**
 * Unlike month cards, this shows one dropdown of the group's options with a single price and buy
 * row for whichever option is selected.
 */
@Composable
private fun TrafficTariffCard(
    provider: Provider,
    group: TariffGroup,
    subscription: Subscription?,
    onBuy: (TariffOption, Subscription) -> Unit,
) {
    val groupId = group.tariffId
    // Keyed by the group's tariff id, so a different group starts again from its first option.
    val selectedOption = remember(groupId) { mutableStateOf(group.options.firstOrNull()) }
    // Opened by tapping the anchor and closed by a dismiss request or by choosing an item; it has
    // no key, so it is not reset when the group changes.
    val dropdownExpanded = remember { mutableStateOf(false) }

    TariffGroupCard(group = group) {
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = XbitShapes.md,
            color = XbitColors.surface2,
        ) {
            Column(
                modifier = Modifier.padding(12.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                val onMenuDismiss = remember { { dropdownExpanded.value = false } }
                SelectorDropdown(
                    expanded = dropdownExpanded.value,
                    onDismissRequest = onMenuDismiss,
                    modifier = Modifier.fillMaxWidth(),
                    anchor = {
                        val onTriggerClick = remember { { dropdownExpanded.value = true } }
                        Surface(
                            onClick = onTriggerClick,
                            modifier = Modifier.fillMaxWidth(),
                            shape = XbitShapes.md,
                            color = XbitColors.surface,
                        ) {
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(horizontal = 12.dp, vertical = 12.dp),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.SpaceBetween,
                            ) {
                                // When the group has no options the selection is null and an em
                                // dash is shown instead of a label.
                                selectedOption.value?.let { option ->
                                    TariffOptionLabel(option, provider.currency, true)
                                } ?: Text(
                                    text = "—",
                                    style = mediumStyle(
                                        color = XbitColors.text,
                                    ),
                                )
                                Icon(
                                    Icons.Filled.KeyboardArrowDown,
                                    contentDescription = null,
                                    modifier = Modifier.size(20.dp),
                                    tint = XbitColors.textDim,
                                )
                            }
                        }
                    },
                    menu = { itemModifier ->
                        group.options.forEach { option ->
                            val onOptionClick = remember(selectedOption, option) {
                                {
                                    // Choosing an item both records the option and closes the
                                    // menu.
                                    selectedOption.value = option
                                    dropdownExpanded.value = false
                                }
                            }
                            DropdownMenuItem(
                                text = {
                                    TariffOptionLabel(option, provider.currency, true)
                                },
                                onClick = onOptionClick,
                                modifier = itemModifier,
                            )
                        }
                    },
                )
                // With nothing selected the price falls back to 0, e.g. "0" followed by the
                // provider's currency.
                val optionPrice = selectedOption.value?.price ?: 0
                val priceText = "$optionPrice ${provider.currency}"
                // The button is enabled only when an option is selected and a matching
                // subscription exists.
                val canBuy = selectedOption.value != null && subscription != null
                // The value is read when the button is clicked, not when the lambda is created, so
                // a newly picked option is bought without rebuilding the lambda; the subscription
                // is checked again because the lambda may run without the enabled guard.
                val onClick = remember(selectedOption, subscription, onBuy) {
                    {
                        selectedOption.value?.let { option ->
                            if (subscription != null) onBuy(option, subscription)
                        }
                        Unit
                    }
                }
                PriceBuyRow(
                    price = priceText,
                    enabled = canBuy,
                    showBuy = provider.allowsApi("api_buy_traffic"),
                    onBuy = onClick,
                )
            }
        }
    }
}

/**
 * Lays out the group header, then either the description or an 18dp spacer that keeps the layout
 * even, then the caller's content.
 */
@Composable
private fun TariffGroupCard(
    group: TariffGroup,
    content: @Composable ColumnScope.() -> Unit,
) {
    XbitCard(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(
                text = group.header,
                style = montserratBoldStyle(16.sp, XbitColors.text),
            )
            // A description that is blank or the literal text "null" in any case counts as
            // missing.
            if (group.description.hasVisibleText()) {
                Text(
                    text = group.description,
                    style = whiteBodyStyle(13.sp),
                )
            } else {
                Spacer(Modifier.height(18.dp))
            }
            content()
        }
    }
}

/**
 * Trims before checking, so "  NULL " becomes "NULL" and returns false, and "   " returns false.
 */
private fun String.hasVisibleText(): Boolean {
    val value = trim()
    return value.isNotEmpty() && !value.equals("null", ignoreCase = true)
}

private fun isAbsoluteUrl(value: String): Boolean =
    value.startsWith("http://", ignoreCase = true) ||
    value.startsWith("https://", ignoreCase = true)

private fun siteUrl(site: String): String {
    return if (isAbsoluteUrl(site)) site else "https://$site"
}

private fun telegramUrl(value: String): String {
    return if (isAbsoluteUrl(value)) value else "https://t.me/${value.removePrefix("@")}"
}

private fun vkUrl(value: String): String {
    return if (isAbsoluteUrl(value)) value else "https://vk.com/${value.removePrefix("@")}"
}

/**
 * Price text sits at the left and the buy button at the right; when showBuy is false only the
 * price is drawn and enabled has no effect.
 */
@Composable
private fun PriceBuyRow(
    price: String,
    onBuy: () -> Unit,
    enabled: Boolean = true,
    showBuy: Boolean = true,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        Text(
            text = price,
            style = boldStyle(14.sp, XbitColors.text),
        )
        if (showBuy) {
            PillButton(
                text = t("provider.buy"),
                color = XbitColors.success,
                enabled = enabled,
                icon = Icons.Filled.ShoppingCart,
                size = ButtonSize.Small,
                onClick = onBuy,
            )
        }
    }
}

/**
 * Label on the left in dim text and value on the right in bold, both top-aligned so a wrapped
 * label lines up with its value.
 */
@Composable
private fun OptionRow(label: String, value: String) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        Text(
            text = label,
            style = mediumStyle(13.sp, XbitColors.textDim),
        )
        Text(text = value, style = boldStyle(13.sp, XbitColors.text))
    }
}
