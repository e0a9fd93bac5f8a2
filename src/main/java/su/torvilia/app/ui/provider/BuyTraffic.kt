package su.torvilia.app.ui.provider

import android.content.Context
import su.torvilia.app.domain.model.Subscription
import su.torvilia.app.domain.model.TariffGroup
import su.torvilia.app.domain.model.TariffOption
import su.torvilia.app.util.openUrl

// Falls back to the group's tariff when the option has no tariff id of its own.
internal suspend fun buyTraffic(
    option: TariffOption,
    viewModel: ProviderViewModel,
    subscription: Subscription,
    ctx: Context,
    group: TariffGroup,
) {
    // Bought against the subscription's source, not a provider id; a missing traffic amount is
    // sent as 0.0.
    val result = viewModel.buyTraffic(
        subscription.source,
        option.tariffId.ifEmpty { group.tariffId },
        (option.trafficGb ?: 0).toDouble(),
    )
    // Nothing opens on failure or on an empty link.
    if (result.success && result.link.isNotEmpty()) {
        ctx.openUrl(result.link)
    }
}
