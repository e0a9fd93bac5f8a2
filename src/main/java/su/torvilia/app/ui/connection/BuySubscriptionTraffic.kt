/*
 * Requests a traffic purchase for the subscription's source through the provider view model, and
 * passes the returned link to openUrl only when the purchase succeeds with a non-empty link.
 */
package su.torvilia.app.ui.connection

import android.content.Context
import su.torvilia.app.domain.model.Subscription
import su.torvilia.app.domain.model.TariffOption
import su.torvilia.app.ui.provider.ProviderViewModel
import su.torvilia.app.util.openUrl

/**
 * Покупка трафика для подписки и переход на ссылку оплаты.
 */
suspend fun buySubscriptionTraffic(
    model: ProviderViewModel,
    sub: Subscription,
    option: TariffOption,
    context: Context,
) {
    // A tariff option without a trafficGb value is sent as 0.0 gigabytes.
    val buy = model.buyTraffic(
        sub.source,
        option.tariffId,
        option.trafficGb?.toDouble() ?: 0.0,
    )
    if (buy.success && buy.link.isNotEmpty()) {
        context.openUrl(buy.link)
    }
}
