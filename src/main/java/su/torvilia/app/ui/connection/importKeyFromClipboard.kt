/*
 * Imports a key from the clipboard's text, passing an empty string when getText returns null.
 */
package su.torvilia.app.ui.connection

import androidx.compose.ui.platform.ClipboardManager

import su.torvilia.app.ui.provider.ProviderViewModel

suspend fun importKeyFromClipboard(model: ProviderViewModel, clipboard: ClipboardManager) {
    val text = clipboard.getText()?.text.orEmpty()
    model.importKey(text)
}
