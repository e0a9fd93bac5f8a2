/*
 * Requests an extension of the subscription's source with the chosen tariff and opens the returned
 * link only when the call succeeded and the link is non-empty.
 */
package su.torvilia.app.ui.connection

import android.content.Context

import su.torvilia.app.domain.model.Subscription
import su.torvilia.app.domain.model.TariffOption
import su.torvilia.app.ui.provider.ProviderViewModel
import su.torvilia.app.util.openUrl

suspend fun extendSubscription(
    model: ProviderViewModel,
    sub: Subscription,
    option: TariffOption,
    context: Context,
) {
    // A tariff option with a null month is sent as 0.
    val result = model.extendSubscription(sub.source, option.tariffId, option.month ?: 0)
    if (result.success && result.link.isNotEmpty()) {
        openUrl(context, result.link)
    }
}
