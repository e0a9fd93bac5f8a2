/*
 * Downloads a subscription over HTTP(S) on the IO dispatcher and returns its body with header
 * metadata. fetch sends agent, device and language headers and rejects non-2xx responses with
 * ApiException. It then reads a size-limited body as UTF-8 and has parseMeta build a
 * SubscriptionMeta from the title, announce and usage headers.
 */
package su.torvilia.app.data.api

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.Headers
import okhttp3.OkHttpClient
import okhttp3.Request

import su.torvilia.app.core.Constants
import su.torvilia.app.core.LocaleHolder
import su.torvilia.app.data.storage.HwidProvider
import su.torvilia.app.domain.model.SubscriptionMeta

@Singleton
class SubscriptionFetcher @Inject constructor(
    private val client: OkHttpClient,
    private val hwidProvider: HwidProvider,
    private val localeHolder: LocaleHolder,
) {
    suspend fun fetch(rawUrl: String): SubscriptionFetchResult = withContext(Dispatchers.IO) {
        val url = rawUrl.trim()
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            throw ApiException("subscription URL must be http or https")
        }
        val request = Request.Builder()
            .url(url)
            .get()
            .header("User-Agent", Constants.USER_AGENT)
            .header("x-hwid", hwidProvider.getHwid())
            .header("Lang", localeHolder.resolvedLang())
            .header("Accept", "application/json, text/plain, */*")
            .build()

        // use closes the response on every path, including the non-2xx throw.
        client.newCall(request).execute().use { resp ->
            if (resp.code !in 200..299) {
                throw ApiException("subscription endpoint returned HTTP ${resp.code}")
            }
            val meta = parseMeta(resp.headers)
            // Body is capped at 8 MiB.
            val bytes = resp.body?.byteStream()?.let { stream ->
                stream.readBytesUpTo(Constants.MAX_BODY_BYTES.toInt())
            } ?: ByteArray(0)
            SubscriptionFetchResult(body = bytes.toString(Charsets.UTF_8), meta = meta)
        }
    }

    private fun parseMeta(headers: Headers): SubscriptionMeta {
        val profileTitleRaw = headers["profile-title"].orEmpty()
        val profileName = ProfileTitle.decode(profileTitleRaw)

        val announceRaw = headers["announce"].orEmpty()
        val announce = ProfileTitle.decode(announceRaw)

        var upload: Long = 0
        var download: Long = 0
        var total: Long = 0
        var expire: Long = 0

        val rawInfo = headers["subscription-userinfo"]?.trim().orEmpty()
        if (rawInfo.isNotEmpty()) {
            // Entries may be separated by ';' or ','; "upload=10; download=20; total=100" sets
            // three fields and leaves expire 0. Parts without '=' or with non-numeric values are
            // skipped, unknown keys are ignored, and a repeated key keeps its last value.
            val parts = rawInfo.split(';', ',')
            for (part in parts) {
                val kv = part.trim().split("=", limit = 2)
                if (kv.size != 2) continue
                val key = kv[0].trim().lowercase()
                val value = kv[1].trim().toLongOrNull() ?: continue
                when (key) {
                    "upload" -> upload = value
                    "download" -> download = value
                    "total" -> total = value
                    "expire" -> expire = value
                }
            }
        }

        if (expire > 0) {
            val nowSec = System.currentTimeMillis() / 1000
            // The bound is now plus about 50 years (1,576,800,000 s); a larger value, such as
            // 1,700,000,000,000, is reset to 0.
            if (expire > nowSec + 50L * 365 * 24 * 3600) {
                expire = 0
            }
        }

        return SubscriptionMeta(
            title = profileName,
            announce = announce,
            uploadBytes = upload,
            downloadBytes = download,
            totalBytes = total,
            expireAt = expire,
        )
    }
}
