/*
 * Keeps at most one pending deep link in a state flow: submit parses and overwrites it, clear
 * drops it, and consume hands it to a handler under a mutex, so concurrent consumers wait instead
 * of handling one link together.
 */
package su.torvilia.app.core.deeplink

import android.net.Uri
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

@Singleton
class DeepLinkQueue @Inject constructor() {
    private val mutex = Mutex()

    private val _pending = MutableStateFlow<DeepLink?>(null)
    val pending: StateFlow<DeepLink?> = _pending.asStateFlow()

    fun submit(uri: Uri): Boolean {
        // An unparseable URI returns false and leaves any pending link in place.
        val link = DeepLinkParser.parse(uri) ?: return false
        _pending.value = link
        return true
    }

    fun clear() {
        _pending.value = null
    }

    suspend fun consume(handler: suspend (DeepLink) -> Unit) {
        mutex.withLock {
            val link = _pending.value ?: return
            try {
                // If the handler throws, the finally block still clears the link, so it is not
                // retried.
                handler(link)
            } finally {
                // Drop the link only if nothing newer was submitted meanwhile
                _pending.compareAndSet(link, null)
            }
        }
    }
}
