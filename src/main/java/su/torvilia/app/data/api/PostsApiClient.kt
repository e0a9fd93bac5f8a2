/*
 * Fetches a provider's posts feed from a CDN using conditional ETag requests, and reads or marks
 * read state through an account base URL taken from the probe service. fetch maps the HTTP status
 * and the decoded envelope to one PostsFetch variant. readIds and read go through client.postJson
 * and rely on its success flag. JSON is walked by hand with lenient helpers, so unexpected shapes
 * become empty values or are skipped instead of failing.
 */
package su.torvilia.app.data.api

import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import su.torvilia.app.core.AppLogger
import su.torvilia.app.core.Constants
import su.torvilia.app.domain.model.ApiResponse
import su.torvilia.app.domain.model.Post

/** Клиент API постов провайдера. */
@Singleton
class PostsApiClient @Inject constructor(
    private val client: HttpApiClient,
    private val probe: ProbeService,
    private val json: Json,
    private val logger: AppLogger,
) {
    /** GET постов провайдера с ETag → Loaded / NotModified / Disabled / Failed. */
    suspend fun fetch(providerId: String, etag: String): PostsFetch {
        val id = providerId.trim()
        val base = Constants.POSTS_CDN_BASE_URL.trim().trimEnd('/')
        // A blank provider id or an empty CDN base constant means the feature is off, so no
        // request is made.
        if (id.isEmpty() || base.isEmpty()) return PostsFetch.Disabled
        val url = "$base/posts/get/provider/${id.pathEscape()}"
        val raw = try {
            client.getNoAuth(url, etag)
        } catch (e: Throwable) {
            // Cancellation is rethrown so coroutine cancellation propagates; any other failure
            // becomes Failed.
            if (e is CancellationException) throw e
            logger.error("posts", "fetch_failed", e.message.orEmpty())
            return PostsFetch.Failed
        }
        // The feed counts as unchanged on a 304 or when the returned ETag matches the one sent.
        // The response tag is preferred, falling back to the caller's tag, e.g. sent "abc" with an
        // empty header gives NotModified("abc").
        if (raw.code == 304 || etagSame(etag, raw.etag)) {
            return PostsFetch.NotModified(raw.etag.trim().ifEmpty { etag.trim() })
        }
        // This runs after the 304 test, so a 304 never reaches here as an error.
        if (raw.code !in 200..299) {
            logger.error("posts", "fetch_failed", "HTTP ${raw.code}")
            return PostsFetch.Failed
        }
        val resp = try {
            json.decodeFromString(ApiResponse.serializer(), raw.body)
        } catch (e: Throwable) {
            logger.error("posts", "fetch_failed", e.message.orEmpty())
            return PostsFetch.Failed
        }
        // A 2xx body whose envelope says success=false is still Failed, but it is logged as a
        // warning.
        if (!resp.success) {
            logger.warn("posts", "not_success", resp.msg)
            return PostsFetch.Failed
        }
        val obj = resp.data as? JsonObject
        // A data object with disabled true overrides any posts; non-object data yields Loaded with
        // an empty list.
        if (obj != null && obj.bool("disabled")) return PostsFetch.Disabled
        // Loaded stores the trimmed response ETag, which may be empty.
        return PostsFetch.Loaded(raw.etag.trim(), parsePosts(obj))
    }

    /** Список id прочитанных постов провайдера с сервера; ошибка запроса или неуспех → success=false. */
    suspend fun readIds(providerId: String): PostsReadIds {
        val id = providerId.trim()
        val base = accountBase()
        if (id.isEmpty() || base.isEmpty()) return PostsReadIds(success = false)
        val url = "$base/posts/read/get/provider/${id.pathEscape()}"
        val resp = try {
            client.postJson(url, null)
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            logger.error("posts", "read_ids_failed", e.message.orEmpty())
            return PostsReadIds(success = false)
        }
        // The success flag follows the envelope, and ids are parsed only when it is true.
        return if (!resp.success) PostsReadIds(success = false) else PostsReadIds(true, parseIds(resp.data))
    }

    /** Отметить пост прочитанным в аккаунте; ошибки запроса только логируются. */
    suspend fun read(providerId: String, postId: Int) {
        val id = providerId.trim()
        val base = accountBase()
        // Non-positive post ids and a missing base are dropped silently. The response is ignored
        // and only exceptions are logged.
        if (id.isEmpty() || postId <= 0 || base.isEmpty()) return
        val url = "$base/post/read/$postId/provider/${id.pathEscape()}"
        try {
            client.postJson(url, null)
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            logger.error("posts", "read_failed", e.message.orEmpty())
        }
    }

    /** Базовый URL аккаунта от probe, без пробелов по краям. */
    private suspend fun accountBase(): String =
        probe.resolveUrl().trim().trimEnd('/')

    private fun parsePosts(data: JsonObject?): List<Post> {
        val arr = data?.get("posts")
        // A missing, null or non-array "posts" value all give an empty list.
        if (arr is JsonNull || arr == null) return emptyList()
        val list = arr as? JsonArray ?: return emptyList()
        val out = ArrayList<Post>()
        for (el in list) {
            // Non-object entries are skipped. body uses raw, so unlike the trimmed fields it keeps
            // surrounding whitespace.
            val o = el as? JsonObject ?: continue
            out.add(
                Post(
                    id = o["id"].text(),
                    title = o["title"].text(),
                    body = o["body"].raw(),
                    publishedAt = o["published_at"].text(),
                ),
            )
        }
        return out
    }

    private fun parseIds(data: JsonElement?): Set<String> {
        // Returns an empty set when data isn't an object or post_ids isn't an array.
        val arr = (data as? JsonObject)?.get("post_ids") as? JsonArray ?: return emptySet()
        val set = LinkedHashSet<String>()
        for (el in arr) {
            val id = el.text()
            // Blank or non-primitive entries are dropped. LinkedHashSet keeps server order and
            // merges duplicates, e.g. ["3"," 3 ",5] → {"3","5"}.
            if (id.isNotEmpty()) set.add(id)
        }
        return set
    }

    // Примитив → строка с trim; остальное → "".
    private fun JsonElement?.text(): String = (this as? JsonPrimitive)?.contentOrNull?.trim().orEmpty()

    // Сырое строковое значение (без trim).
    private fun JsonElement?.raw(): String = (this as? JsonPrimitive)?.contentOrNull.orEmpty()
}
