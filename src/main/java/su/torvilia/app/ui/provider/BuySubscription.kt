package su.torvilia.app.ui.provider

import android.content.Context
import su.torvilia.app.domain.model.Provider
import su.torvilia.app.domain.model.TariffGroup
import su.torvilia.app.domain.model.TariffOption
import su.torvilia.app.util.openUrl

// Falls back to the group's tariff when the option has no tariff id of its own.
internal suspend fun buySubscription(
    option: TariffOption,
    viewModel: ProviderViewModel,
    provider: Provider,
    ctx: Context,
    group: TariffGroup,
) {
    // A missing month count is sent as 0.
    val result = viewModel.buySubscription(
        provider.providerId,
        option.tariffId.ifEmpty { group.tariffId },
        option.month ?: 0,
    )
    // Nothing opens on failure or when a successful result carries an empty link.
    if (result.success && result.link.isNotEmpty()) {
        ctx.openUrl(result.link)
    }
}
