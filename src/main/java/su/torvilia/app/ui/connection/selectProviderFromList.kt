/*
 * Selects the given provider in the view model, always passing false as the second argument.
 */
package su.torvilia.app.ui.connection

import su.torvilia.app.domain.model.Provider
import su.torvilia.app.ui.provider.ProviderViewModel

suspend fun selectProviderFromList(model: ProviderViewModel, provider: Provider) {
    model.selectProvider(provider, false)
}
