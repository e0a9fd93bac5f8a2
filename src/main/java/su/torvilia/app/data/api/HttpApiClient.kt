/*
 * Sends JSON requests and fetches JSON text over OkHttp on the IO dispatcher, capping response
 * bodies with the stream reader below. postJson checks the URL first, then adds locale,
 * hardware-id and optional bearer headers, decodes the reply into ApiResponse and tells
 * SessionManager about a 401. getNoAuth makes a conditional GET and returns the status, ETag and
 * raw body without decoding them.
 */
package su.torvilia.app.data.api

import java.io.ByteArrayOutputStream
import java.io.InputStream

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import su.torvilia.app.core.Constants
import su.torvilia.app.core.LocaleHolder
import su.torvilia.app.data.session.SessionManager
import su.torvilia.app.data.storage.HwidProvider
import su.torvilia.app.domain.model.ApiResponse

private const val READ_CHUNK_BYTES = 8192

/**
 * Reads in fixed chunks until the stream ends or limit bytes are held, and drops anything beyond
 * the limit. With a limit of 10000, the first 8192-byte read is kept whole and the next read keeps
 * only 1808 bytes.
 */
fun InputStream.readBytesUpTo(limit: Int): ByteArray {
    val out = ByteArrayOutputStream()
    val chunk = ByteArray(READ_CHUNK_BYTES)

    while (true) {
        val read = read(chunk)
        if (read == -1) {
            break
        }

        // Space left before the cap; when a read fills it, only that part is written and no
        // further read is made.
        val remaining = limit - out.size()
        if (read >= remaining) {
            out.write(chunk, 0, remaining)
            break
        }

        out.write(chunk, 0, read)
    }

    return out.toByteArray()
}

@Singleton
class HttpApiClient @Inject constructor(
    private val client: OkHttpClient,
    private val hwidProvider: HwidProvider,
    private val localeHolder: LocaleHolder,
    private val sessionManager: SessionManager,
    private val json: Json
) {
    private val jsonMediaType = "application/json".toMediaType()

    /**
     * Only the scheme of the trimmed text is checked, so a blank or relative URL fails here with
     * ApiException before any request is built.
     */
    private fun validateUrl(url: String) {
        val trimmed = url.trim()

        if (!trimmed.startsWith("http://") && !trimmed.startsWith("https://")) {
            throw ApiException("base url not ready: $trimmed")
        }
    }

    /**
     * A null body is sent as an empty string. With withAuth false, no Authorization header is sent
     * and a 401 is not reported to the session.
     */
    suspend fun postJson(url: String, body: JsonElement?, withAuth: Boolean = true): ApiResponse {
        return withContext(Dispatchers.IO) {
            validateUrl(url)

            val bodyText = body?.let { json.encodeToString(JsonElement.serializer(), it) }.orEmpty()
            val request = Request.Builder()
                .url(url)
                .post(bodyText.toRequestBody(jsonMediaType))
                .header("Content-Type", "application/json")
                .header("Accept", "application/json")
                .header("User-Agent", Constants.USER_AGENT)
                .header("Lang", localeHolder.resolvedLang())
                .header("x-hwid", hwidProvider.getHwid())

            // A blank stored token sends no Authorization header, so the call goes out as if it
            // had no auth.
            if (withAuth) {
                val token = sessionManager.token().trim()
                if (token.isNotEmpty()) {
                    request.header("Authorization", "Bearer $token")
                }
            }

            client.newCall(request.build()).execute().use { response ->
                // Response bodies are capped at 8 MiB
                val responseText = response.body?.byteStream()
                    ?.readBytesUpTo(Constants.MAX_BODY_BYTES.toInt())
                    ?.decodeToString()
                    .orEmpty()

                // The unauthorized hook runs before decoding, so it still fires when the 401 body
                // cannot be parsed.
                if (withAuth && response.code == 401) {
                    sessionManager.handleUnauthorized()
                }

                // A body that is not a valid ApiResponse, including an empty one, throws here
                // whatever the status code.
                val decoded = runCatching {
                    json.decodeFromString(ApiResponse.serializer(), responseText)
                }.getOrNull() ?: throw ApiException("decode response failed: ${responseText.snippet()}")

                // A failed HTTP status with a non-empty msg is returned as an ordinary result and
                // not thrown, so callers must check the decoded response themselves.
                if (!response.isSuccessful && decoded.msg.isEmpty()) {
                    throw ApiException("HTTP ${response.code}: ${responseText.snippet()}")
                }

                decoded
            }
        }
    }

    /**
     * Non-2xx codes such as 304 are returned, not thrown. The ETag is empty when the server sends
     * none.
     */
    internal suspend fun getNoAuth(url: String, etag: String): RawHttpResult {
        return withContext(Dispatchers.IO) {
            validateUrl(url)

            val request = Request.Builder()
                .url(url)
                .get()
                .header("Accept", "application/json")
                .header("User-Agent", Constants.USER_AGENT)

            // The trimmed ETag is sent so that the server can answer 304 when the content has not
            // changed.
            if (etag.trim().isNotEmpty()) {
                request.header("If-None-Match", etag.trim())
            }

            client.newCall(request.build()).execute().use { response ->
                RawHttpResult(
                    response.code,
                    response.header("ETag").orEmpty(),
                    response.body?.byteStream()
                        ?.readBytesUpTo(Constants.MAX_BODY_BYTES.toInt())
                        ?.decodeToString()
                        .orEmpty()
                )
            }
        }
    }

    /**
     * Limits error text to 200 characters of the trimmed body; a 350-character body becomes its
     * first 200 characters followed by an ellipsis.
     */
    private fun String.snippet(): String {
        val normalized = trim()
        return if (normalized.length <= 200) {
            normalized
        } else {
            "${normalized.take(200)}…"
        }
    }
}
