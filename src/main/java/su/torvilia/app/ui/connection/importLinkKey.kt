/*
 * Imports a key from a link, closing the import dialog only on a successful result.
 */
package su.torvilia.app.ui.connection

import androidx.compose.runtime.MutableState

import su.torvilia.app.ui.provider.ProviderViewModel

suspend fun importLinkKey(
    model: ProviderViewModel,
    link: String,
    importing: MutableState<Boolean>,
    importDialog: MutableState<Boolean>,
) {
    importing.value = true
    try {
        val result = model.importKey(link)
        if (result.success) importDialog.value = false
    } finally {
        // Runs even if importKey throws or is cancelled, so importing is always cleared.
        importing.value = false
    }
}
