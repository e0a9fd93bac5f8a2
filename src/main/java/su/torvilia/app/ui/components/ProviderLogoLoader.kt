/*
 * Fetches a provider logo on the IO dispatcher and decodes it into an ImageBitmap. The URL comes
 * from the probe service origin and the provider. Every failure path returns null instead of
 * throwing, and the avatar treats null as the cue to show its fallback icon.
 */
package su.torvilia.app.ui.components

import android.graphics.BitmapFactory
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import su.torvilia.app.data.api.ProbeService
import su.torvilia.app.domain.model.Provider
import su.torvilia.app.util.ProviderLogo

/** Downloads probe-hosted provider logos into Compose [ImageBitmap] objects. */
@Singleton
class ProviderLogoLoader @Inject constructor(
    private val probeService: ProbeService,
    private val client: OkHttpClient,
) {
    suspend fun load(provider: Provider): ImageBitmap? = withContext(Dispatchers.IO) {
        val url = ProviderLogo.url(probeService.origin(), provider)
        // An empty URL skips the network call entirely.
        if (url.isEmpty()) return@withContext null
        // Exceptions from the call or decoding are caught here, and getOrNull turns them into
        // null.
        runCatching {
            val response = client.newCall(Request.Builder().url(url).get().build()).execute()
            // use closes the response on every path, including the early null returns.
            response.use {
                if (!it.isSuccessful) return@runCatching null
                val body = it.body ?: return@runCatching null
                // decodeStream yields null for bytes it cannot decode, so a non-image body also
                // produces null.
                body.byteStream()?.use { stream ->
                    BitmapFactory.decodeStream(stream)?.asImageBitmap()
                }
            }
        }.getOrNull()
    }
}
