/*
 * Delegates to the view model's refreshProviders and suspends until that call finishes.
 */
package su.torvilia.app.ui.connection

import su.torvilia.app.ui.provider.ProviderViewModel

suspend fun refreshProviders(model: ProviderViewModel) {
    model.refreshProviders()
}
