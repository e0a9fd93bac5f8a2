/*
 * Implements the provider repository by sending each request either to local imported-key storage
 * or to the providers API, and turning API responses into result objects with localized messages.
 * Provider lists come from the cache unless a refresh is forced. A successful forced fetch
 * rewrites the cache, and a failed one falls back to any non-empty cached list. Subscription loads
 * for server providers go through a mutex-guarded map of shared deferreds, so concurrent callers
 * with the same id and refresh flag await one load. Mutating calls validate trimmed inputs first,
 * then share helpers that map a server rejection to a generic error and a failed call to an
 * unreachable-server message.
 */
package su.torvilia.app.data.repository

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import su.torvilia.app.core.AppLogger
import su.torvilia.app.data.api.DeviceMapper
import su.torvilia.app.data.api.LoadedSubscriptions
import su.torvilia.app.data.api.NodeLoadParser
import su.torvilia.app.data.api.ProviderMapper
import su.torvilia.app.data.api.ProvidersApiClient
import su.torvilia.app.data.api.SubscriptionsLoader
import su.torvilia.app.data.api.apiRunCatching
import su.torvilia.app.data.api.jsonObjectOf
import su.torvilia.app.data.api.messageOrDone
import su.torvilia.app.data.cache.CacheService
import su.torvilia.app.data.imported.ImportedKeysStore
import su.torvilia.app.data.imported.ImportedProviderMapper
import su.torvilia.app.data.imported.ImportedSubscriptionsLoader
import su.torvilia.app.domain.model.ApiResult
import su.torvilia.app.domain.model.DevicesResult
import su.torvilia.app.domain.model.GetSubscriptionsResult
import su.torvilia.app.domain.model.ImportKeyResult
import su.torvilia.app.domain.model.NodeLoadsResult
import su.torvilia.app.domain.model.PaymentResult
import su.torvilia.app.domain.model.Provider
import su.torvilia.app.domain.model.ProvidersResult
import su.torvilia.app.domain.repository.ProviderRepository
import su.torvilia.app.i18n.LocaleService

/**
 * Provider facade over the API client, the cache and the imported keys;
 * dedups concurrent subscription loads.
 */
@Singleton
class ProviderRepositoryImpl @Inject constructor(
    private val providersApi: ProvidersApiClient,
    private val subscriptionsLoader: SubscriptionsLoader,
    private val importedStore: ImportedKeysStore,
    private val importedLoader: ImportedSubscriptionsLoader,
    private val cache: CacheService,
    private val locale: LocaleService,
    private val logger: AppLogger,
    /** Scope the shared subscription loads run in, independent of any single caller. */
    private val scope: CoroutineScope,
) : ProviderRepository {

    /**
     * Guards every read and write of inflight, which is a plain mutable map with no concurrency
     * protection of its own.
     */
    private val inflightMutex = Mutex()
    /**
     * Keys are "providerId|forceRefresh", e.g. "abc|true". An entry lives from the first request
     * for that key until one of the callers awaiting it removes it.
     */
    private val inflight = mutableMapOf<String, Deferred<LoadedSubscriptions>>()

    override suspend fun getProviders(forceRefresh: Boolean): ProvidersResult {
        // Without a forced refresh only the cache is consulted, never the server.
        if (!forceRefresh) {
            // Cached data counts only if it holds a non-empty providers array, so an empty cached
            // list is treated exactly like a miss.
            val cached = cache.providersByUser()?.data
            if (cached != null && payloadNotEmpty(cached)) {
                logger.info(TAG, "cache_hit", "")
                return ProvidersResult(true, providers = ProviderMapper.list(cached))
            }
            logger.info(TAG, "cache_miss", "")
            // A miss is still reported as success with an empty list, so reaching the server
            // requires forceRefresh = true.
            return ProvidersResult(true, providers = emptyList())
        }

        logger.info(TAG, "get", "force=$forceRefresh")
        // The call's Result is folded into two branches. onFailure covers a failed call, while
        // onSuccess still has to check the server's own success flag.
        return apiRunCatching { providersApi.getProviders() }.fold(
            onSuccess = { response ->
                if (!response.success) {
                    logger.warn(TAG, "not_success", response.msg)
                    // Soft fail with stale cache fallback.
                    val fallback = cache.providersByUser()?.data
                    if (fallback != null && payloadNotEmpty(fallback)) {
                        logger.warn(TAG, "stale_cache", response.msg)
                        // The stale list comes back as success with an empty msg, so from the
                        // result alone it looks the same as fresh data.
                        return ProvidersResult(true, msg = "", providers = ProviderMapper.list(fallback))
                    }
                    return ProvidersResult(false, locale.t("common.something_wrong"))
                }
                val data = response.data
                if (data != null && payloadNotEmpty(data)) {
                    // Only a payload with at least one provider overwrites the cache, so a
                    // malformed response leaves the previous cached list in place.
                    cache.setProvidersByUser(data)
                } else if (forceRefresh && payloadIsWellFormed(data)) {
                    // A well-formed but empty list replaces the cached one.
                    cache.clearProvidersByUser()
                }
                logger.info(TAG, "ok", "")
                ProvidersResult(true, providers = ProviderMapper.list(response.data))
            },
            onFailure = { t: Throwable ->
                logger.error(TAG, "get_failed", t.message.orEmpty())
                val fallback = cache.providersByUser()
                val data = fallback?.data
                if (data != null && payloadNotEmpty(data)) {
                    // Here the fallback is taken because the call itself failed, unlike the
                    // earlier branch, where the server answered but reported failure.
                    logger.warn(TAG, "stale_cache")
                    ProvidersResult(true, msg = "", providers = ProviderMapper.list(data))
                } else {
                    // The unreachable message is used only when both the call and the cache fail
                    // to produce a non-empty list.
                    ProvidersResult(false, locale.t("common.server_unreachable"))
                }
            },
        )
    }

    override suspend fun getSubscriptions(providerId: String, forceRefresh: Boolean): GetSubscriptionsResult {
        // Trimming first means " abc " and "abc" share both the imported-store lookup and the
        // single-flight key.
        val trimmed = providerId.trim()
        // Imported (local) providers resolve from device storage — no server, no
        // single-flight/coalescing needed.
        if (importedStore.has(trimmed)) return importedLoader.get(trimmed, forceRefresh)

        // Single-flight dedup keyed by (providerId, force) — if two callers concurrently
        // ask for the same id with the same force, the second `await()`s on the first.
        // The async is STARTED on `scope` (so it outlives the caller) and only AWAITED
        // outside any lock (so other callers' registry ops aren't serialized behind a
        // slow fetch).
        val key = "$trimmed|$forceRefresh"
        // Lookup and insertion happen under one lock, so two callers cannot each start their own
        // async for the same key.
        val deferred: Deferred<LoadedSubscriptions> = inflightMutex.withLock {
            inflight[key] ?: run {
                // The load is started in the injected scope rather than the caller's, so one
                // waiting caller being cancelled does not cancel the load others are awaiting. If
                // the loader throws, await rethrows the exception to every awaiting caller.
                val d = scope.async { subscriptionsLoader.get(trimmed, forceRefresh) }
                inflight[key] = d; d
            }
        }
        return try {
            // Callers with the same key receive the same result object from the shared load.
            deferred.await().result
        } finally {
            // The identity check ensures that a newer deferred stored under the same key is not
            // removed. Once the first awaiter finishes and removes the entry, a new request starts
            // a fresh load even while others are still awaiting the old one.
            inflightMutex.withLock { if (inflight[key] === deferred) inflight.remove(key) }
        }
    }

    override suspend fun getNodes(providerId: String): NodeLoadsResult {
        val id = providerId.trim()
        // Every failure path collapses to Unavailable, which carries no message: a blank id, a
        // failed call, a rejected response, or a payload the parser cannot read.
        if (id.isEmpty()) return NodeLoadsResult.Unavailable
        // Any failure → Unavailable.
        val response = apiRunCatching { providersApi.call(id, "api_get_nodes", null) }
            .getOrElse { return NodeLoadsResult.Unavailable }
        if (!response.success) return NodeLoadsResult.Unavailable
        val loads = NodeLoadParser.parse(response.data)
        // A null from the parser is logged as a non-array payload, under the "nodes" tag rather
        // than TAG.
        if (loads == null) { logger.warn("nodes", "not_array", "provider_id=$id"); return NodeLoadsResult.Unavailable }
        return NodeLoadsResult.Ready(loads)
    }

    /**
     * Imported providers are built only from local storage, with no cache or server involvement.
     */
    override fun getImportedProviders(): List<Provider> =
        ImportedProviderMapper.list(importedStore.list())

    /**
     * Importing is left entirely to the imported-subscriptions loader, including how the link is
     * parsed and validated.
     */
    override suspend fun importKey(link: String): ImportKeyResult = importedLoader.import(link)

    override suspend fun addProviderById(id: String): ApiResult {
        val trimmed = id.trim()
        // The object kept for the cache holds only the trimmed id, e.g. {"provider_id":"abc"}, not
        // the full provider record.
        return addProviderInternal(trimmed, jsonObjectOf("provider_id" to JsonPrimitive(trimmed)))
    }

    /**
     * Success needs three steps in order: the server accepts the add, a forced subscription load
     * succeeds, and that load returns at least one subscription. The cache is touched only after
     * all three pass, so a failure at any step leaves the cached list unchanged even when the
     * server call itself succeeded.
     */
    private suspend fun addProviderInternal(providerId: String, rawForCache: JsonObject): ApiResult {
        return apiRunCatching { providersApi.call(providerId, "api_add_provider", null) }.fold(
            onSuccess = { response ->
                if (!response.success) {
                    return ApiResult(false, locale.t("common.something_wrong"))
                }
                // The add only counts once the provider's subscriptions load.
                val loaded = subscriptionsLoader.get(providerId, true)
                if (loaded.failed) return ApiResult(false, loaded.result.msg)
                val subs = loaded.result
                if (!subs.success) {
                    // An empty server message is replaced by the generic localized error text.
                    return ApiResult(false, subs.msg.ifEmpty { locale.t("common.something_wrong") })
                }
                // A provider without subscriptions is treated as a failed add.
                if (subs.subscriptions.isEmpty()) {
                    return ApiResult(false, locale.t("subscriptions.empty_list"))
                }
                // Keep a compact reference in the user's cached provider list.
                cache.upsertProviderInUserCache(rawForCache)
                ApiResult(true, locale.messageOrDone(response.msg))
            },
            onFailure = { ApiResult(false, locale.t("common.server_unreachable")) },
        )
    }

    override suspend fun deleteProvider(providerId: String): ApiResult {
        val id = providerId.trim()
        if (id.isEmpty()) {
            // The id is checked before the imported-store lookup, so a blank id never reaches
            // local storage or the server.
            logger.error(TAG, "provider_id_required", "provider_id is required")
            return ApiResult(false, locale.t("common.something_wrong"))
        }
        // Imported providers are removed locally, without a server call.
        if (importedStore.has(id)) {
            // removeProvider's Boolean decides both the log entry and the result. No cache update
            // is made on this path.
            val ok = importedStore.removeProvider(id)
            if (ok) logger.info("imported", "provider_removed", "provider_id=$id")
            return if (ok) ApiResult(true, locale.t("common.done")) else ApiResult(false, locale.t("common.something_wrong"))
        }
        return apiRunCatching { providersApi.call(id, "api_delete_provider", null) }.fold(
            onSuccess = { response ->
                if (!response.success) return ApiResult(false, locale.t("common.something_wrong"))
                cache.removeProviderFromUserCache(id)
                ApiResult(true, locale.messageOrDone(response.msg))
            },
            onFailure = { ApiResult(false, locale.t("common.server_unreachable")) },
        )
    }

    override suspend fun deleteSubscription(providerId: String, subscription: String): ApiResult {
        val id = providerId.trim()
        val sub = subscription.trim()
        if (id.isEmpty()) {
            logger.error(TAG, "provider_id_required", "provider_id is required")
            return ApiResult(false, locale.t("common.something_wrong"))
        }
        // A blank subscription is rejected without logging, unlike a blank provider id.
        if (sub.isEmpty()) return ApiResult(false, locale.t("common.something_wrong"))
        // Imported path: the key is removed from local storage, there is no
        // server record to touch.
        if (importedStore.has(id)) {
            // Only the named key is removed; the imported provider itself stays in storage.
            val ok = importedStore.removeKey(id, sub)
            if (ok) logger.info("imported", "key_removed", "provider_id=$id")
            return if (ok) ApiResult(true, locale.t("common.done"))
            else ApiResult(false, locale.t("common.something_wrong"))
        }
        // The trimmed id and subscription are sent, so whitespace in the caller's input never
        // reaches the server.
        return operation(providerId = id, apiMethod = "api_delete_subscription", data = jsonObjectOf("subscription" to JsonPrimitive(sub)))
    }

    override suspend fun getDevices(providerId: String, subscription: String): DevicesResult {
        val id = providerId.trim()
        val sub = subscription.trim()
        if (id.isEmpty()) {
            logger.error(TAG, "provider_id_required", "provider_id is required")
            return DevicesResult(false, locale.t("common.something_wrong"))
        }
        if (sub.isEmpty()) return DevicesResult(false, locale.t("common.something_wrong"))
        // Unlike the delete calls, this reads the response data, which DeviceMapper turns into the
        // device list.
        return apiRunCatching { providersApi.call(id, "api_get_devices", jsonObjectOf("subscription" to JsonPrimitive(sub))) }.fold(
            onSuccess = { response ->
                if (!response.success) return DevicesResult(false, locale.t("common.something_wrong"))
                // An empty devices list is still a success here.
                DevicesResult(true, response.msg.trim(), DeviceMapper.list(response.data))
            },
            onFailure = { DevicesResult(false, locale.t("common.server_unreachable")) },
        )
    }

    override suspend fun deleteDevice(providerId: String, subscription: String, hwid: String): ApiResult {
        val id = providerId.trim()
        val sub = subscription.trim()
        val h = hwid.trim()
        if (id.isEmpty()) {
            logger.error(TAG, "provider_id_required", "provider_id is required")
            return ApiResult(false, locale.t("common.something_wrong"))
        }
        // Both subscription and hwid must be non-blank, and the request carries both fields.
        if (sub.isEmpty() || h.isEmpty()) return ApiResult(false, locale.t("common.something_wrong"))
        return operation(
            providerId = id,
            apiMethod = "api_delete_device",
            data = jsonObjectOf("subscription" to JsonPrimitive(sub), "hwid" to JsonPrimitive(h)),
        )
    }

    override suspend fun buySubscription(providerId: String, tariffId: String, months: Int): PaymentResult {
        val id = providerId.trim()
        val tariff = tariffId.trim()
        if (id.isEmpty() || tariff.isEmpty()) return PaymentResult(false, locale.t("common.something_wrong"))
        // Months are sent as a JSON string, not a number, e.g. 3 becomes "3".
        return payment(providerId = id, apiMethod = "api_buy_subscription", data = jsonObjectOf("tariff_id" to JsonPrimitive(tariff), "months" to JsonPrimitive(months.toString())))
    }

    override suspend fun extendSubscription(providerId: String, subscription: String, tariffId: String, months: Int): PaymentResult {
        val id = providerId.trim()
        val sub = subscription.trim()
        val tariff = tariffId.trim()
        if (id.isEmpty() || sub.isEmpty() || tariff.isEmpty()) return PaymentResult(false, locale.t("common.something_wrong"))
        return payment(
            providerId = id,
            apiMethod = "api_extend_subscription",
            data = jsonObjectOf("subscription" to JsonPrimitive(sub), "tariff_id" to JsonPrimitive(tariff), "months" to JsonPrimitive(months.toString())),
        )
    }

    override suspend fun buyTraffic(providerId: String, subscription: String, tariffId: String, traffic: Double): PaymentResult {
        val id = providerId.trim()
        val sub = subscription.trim()
        val tariff = tariffId.trim()
        // traffic must be strictly positive. It is sent as a string via Double.toString, e.g. 5.0
        // becomes "5.0" and 0.5 becomes "0.5".
        if (id.isEmpty() || sub.isEmpty() || tariff.isEmpty() || traffic <= 0) return PaymentResult(false, locale.t("common.something_wrong"))
        return payment(
            providerId = id,
            apiMethod = "api_buy_traffic",
            data = jsonObjectOf("subscription" to JsonPrimitive(sub), "tariff_id" to JsonPrimitive(tariff), "traffic" to JsonPrimitive(traffic.toString())),
        )
    }

    /**
     * Used by deleteSubscription and deleteDevice. A rejected response yields the generic error,
     * and otherwise the server msg is passed through messageOrDone; the response data is ignored.
     */
    private suspend fun operation(providerId: String, apiMethod: String, data: JsonElement?): ApiResult =
        apiRunCatching { providersApi.call(providerId, apiMethod, data) }.fold(
            onSuccess = { response ->
                if (!response.success) ApiResult(false, locale.t("common.something_wrong"))
                else ApiResult(true, locale.messageOrDone(response.msg))
            },
            onFailure = { ApiResult(false, locale.t("common.server_unreachable")) },
        )

    /**
     * Same mapping as operation, plus the payment link extracted from the response data. A
     * rejected or failed call carries no link.
     */
    private suspend fun payment(providerId: String, apiMethod: String, data: JsonElement?): PaymentResult =
        apiRunCatching { providersApi.call(providerId, apiMethod, data) }.fold(
            onSuccess = { response ->
                if (!response.success) PaymentResult(false, locale.t("common.something_wrong"))
                else PaymentResult(true, locale.messageOrDone(response.msg), paymentLink(response.data))
            },
            onFailure = { PaymentResult(false, locale.t("common.server_unreachable")) },
        )

    private fun paymentLink(data: JsonElement?): String {
        // Anything other than an object yields an empty link, so callers must treat an empty
        // string as "no link" even on success.
        val obj = data as? JsonObject ?: return ""
        val link = obj["link"] as? JsonPrimitive ?: return ""
        return link.content.trim()
    }

    /** True when the provider payload carries a non-empty `providers` array. */
    private fun payloadNotEmpty(data: JsonElement?): Boolean {
        val obj = data as? JsonObject ?: return false
        // A providers field that is missing or not an array counts as empty.
        val arr = obj["providers"] as? JsonArray ?: return false
        return arr.isNotEmpty()
    }

    /** True when the provider payload is an object with a `providers` array. */
    private fun payloadIsWellFormed(data: JsonElement?): Boolean {
        val obj = data as? JsonObject ?: return false
        // {"providers": []} passes this check but fails payloadNotEmpty. That combination is what
        // lets a forced refresh clear the cache.
        return obj["providers"] is JsonArray
    }

    private companion object {
        /**
         * Most log calls here use this tag, but node and imported-store events use the tags
         * "nodes" and "imported".
         */
        const val TAG = "providers"
    }
}
