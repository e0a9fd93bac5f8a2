/*
 * Delegates to the view model's argument-free deleteProvider and suspends until that call
 * completes.
 */
package su.torvilia.app.ui.connection

import su.torvilia.app.ui.provider.ProviderViewModel

suspend fun deleteProvider(model: ProviderViewModel) {
    model.deleteProvider()
}
