/*
 * Wraps two POST endpoints under the base URL from ProbeService: one lists providers, the other
 * forwards a named api call with a payload for one provider. Both go through
 * HttpApiClient.postJson.
 */
package su.torvilia.app.data.api

import javax.inject.Inject
import javax.inject.Singleton

import kotlin.coroutines.cancellation.CancellationException

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

import su.torvilia.app.core.AppLogger
import su.torvilia.app.domain.model.ApiResponse

@Singleton
class ProvidersApiClient @Inject constructor(
    private val client: HttpApiClient,
    private val probe: ProbeService,
    private val logger: AppLogger,
) {
    suspend fun getProviders(): ApiResponse {
        val url = "${probe.resolveUrl()}/providers/get-by-user"
        return client.postJson(url, body = null)
    }

    suspend fun call(providerId: String, api: String, payload: JsonElement?): ApiResponse {
        logger.info("providers_api", "call", "provider_id=$providerId api=$api")
        val url = "${probe.resolveUrl()}/provider/api"
        // A null payload is sent as an empty JSON object, so the payload field is always present
        // in the request body.
        val body = jsonObjectOf(
            "provider_id" to JsonPrimitive(providerId),
            "api" to JsonPrimitive(api),
            "payload" to (payload ?: JsonObject(emptyMap())),
        )
        val r = try {
            client.postJson(url, body)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            logger.error("providers_api", "call_failed", "api=$api ${e.message ?: ""}")
            throw e
        }
        // A response with success false is only logged and then returned; only thrown errors
        // propagate to the caller.
        if (!r.success) logger.warn("providers_api", "not_success", "api=$api ${r.msg}")
        else logger.info("providers_api", "ok", "api=$api")
        return r
    }
}
