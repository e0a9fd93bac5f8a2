/*
 * Deletes a subscription through the view model, identifying it only by the subscription's source.
 */
package su.torvilia.app.ui.connection

import su.torvilia.app.domain.model.Subscription
import su.torvilia.app.ui.provider.ProviderViewModel

suspend fun deleteSubscription(model: ProviderViewModel, sub: Subscription) {
    model.deleteSubscription(sub.source)
}
