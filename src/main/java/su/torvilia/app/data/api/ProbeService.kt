/*
 * Picks the API base by pinging each entry of ApiRoutes.baseUrls in order and remembering the
 * first that replies with success. The remembered base is shared by url(), resolveUrl() and
 * origin(), which fall back to the first listed base until probe() succeeds. Once a base is
 * stored, later probe calls return it without any network traffic.
 */
package su.torvilia.app.data.api

import javax.inject.Inject
import javax.inject.Singleton

import su.torvilia.app.core.AppLogger
import su.torvilia.app.util.ProviderLogo

@Singleton
class ProbeService @Inject constructor(
    private val client: HttpApiClient,
    private val logger: AppLogger,
) {
    @Volatile
    private var discoveredUrl: String = ""

    private fun defaultBaseUrl(): String = ApiRoutes.baseUrls.firstOrNull().orEmpty()

    /**
     * The API root to use right now: the discovered base if [probe] has found one, else the
     * first of [ApiRoutes.baseUrls]. Never makes a network call.
     */
    suspend fun url(): String = discoveredUrl.ifEmpty { defaultBaseUrl() }

    suspend fun resolveUrl(timeoutMs: Long = 15_000L): String = url()

    /** The external site origin derived from the active API base. */
    suspend fun origin(): String = ProviderLogo.apiBaseToOrigin(resolveUrl())

    suspend fun probe(): String {
        logger.info(TAG, "start")
        val cachedUrl = discoveredUrl
        if (cachedUrl.isNotEmpty()) {
            return cachedUrl
        }
        if (ApiRoutes.baseUrls.isEmpty()) {
            logger.warn(TAG, "no_urls")
            return ""
        }

        // A thrown ping error or a non-success reply moves on to the next candidate; if the first
        // base fails and the second succeeds, the second is stored and returned.
        for (candidate in ApiRoutes.baseUrls) {
            val pingUrl = "$candidate/ping"
            logger.info(TAG, "ping_attempt")
            val response = apiRunCatching {
                client.postJson(pingUrl, null, false)
            }.getOrElse { e ->
                logger.error(TAG, "ping_failed", e.message ?: "")
                null
            }
            if (response == null) continue
            if (!response.success) {
                logger.warn(TAG, "not_success", response.msg)
                continue
            }
            discoveredUrl = candidate
            logger.info(TAG, "active")
            return candidate
        }

        // An empty string tells callers that no base answered, while url() still falls back to the
        // first listed base.
        logger.warn(TAG, "no_active")
        return ""
    }

    private companion object {
        const val TAG = "probe"
    }
}
