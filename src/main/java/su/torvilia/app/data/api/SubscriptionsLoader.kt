/*
 * Loads a provider's subscription list and the profile behind each entry, preferring cached data
 * and falling back to older cached data when the backend or a download fails. `get` first resolves
 * the entry list through `loadEntries`, which reads the cache or calls `api_get_subscriptions`.
 * For each entry, `loadProfileBody` either returns the cached profile or fetches it and writes it
 * back to `CacheService`, and `SubscriptionParser` turns the body into servers.
 * `refreshStaleProfiles` is a separate path that downloads again only profiles that are missing or
 * stale. API, parse and fetch failures become a `GetSubscriptionsResult` with a localized message
 * instead of propagating.
 */
package su.torvilia.app.data.api

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import su.torvilia.app.core.AppLogger
import su.torvilia.app.data.cache.CacheService
import su.torvilia.app.data.cache.CachedSubscriptionSet
import su.torvilia.app.domain.model.GetSubscriptionsResult
import su.torvilia.app.domain.model.Subscription
import su.torvilia.app.domain.model.SubscriptionListEntry
import su.torvilia.app.i18n.LocaleService

/**
 * Keeps no mutable state of its own; everything persisted between calls lives in `CacheService`.
 */
@Singleton
class SubscriptionsLoader @Inject constructor(
    private val providersApi: ProvidersApiClient,
    private val fetcher: SubscriptionFetcher,
    private val cache: CacheService,
    private val locale: LocaleService,
    private val logger: AppLogger,
    private val json: Json
) {
    /**
     * The cached set and the autoupdate hours are read once up front, and the same snapshot drives
     * both the entry decision and every later profile lookup.
     */
    suspend fun get(providerId: String, forceRefresh: Boolean): LoadedSubscriptions {
        val cached = cache.subscriptions(providerId)
        val autoupdate = cache.resolveAutoupdate(providerId)
        val entries = loadEntries(providerId, forceRefresh, autoupdate, cached)

        // Set only when the API call threw or its data failed to decode and no cached list
        // existed; this path passes true as the extra flag.
        if (entries.error) {
            return LoadedSubscriptions(
                GetSubscriptionsResult(false, locale.t("subscriptions.fetch_failed")),
                true
            )
        }
        // Means the backend answered `success = false` while no cached list could stand in.
        if (entries.backendFailed) {
            return LoadedSubscriptions(
                GetSubscriptionsResult(false, locale.t("common.something_wrong"))
            )
        }
        // An empty list is a success with no subscriptions, not a failure.
        if (entries.entries.isEmpty()) {
            logger.info("subscriptions", "no_entries", "provider_id=$providerId")
            return LoadedSubscriptions(GetSubscriptionsResult(true, entries.staleWarning))
        }

        // The index runs across all subscriptions, so it is unique over the whole result. For
        // example, profiles with 3 and 2 servers get 0..2 and 3..4, and `serverIndex` ends at 5,
        // which is the total logged below.
        var serverIndex = 0
        val subscriptions = mutableListOf<Subscription>()
        for (entry in entries.entries) {
            // The network is used only when refresh is forced, when the entries came fresh from
            // the API, or when this entry has no cached profile. So a list served from cache
            // reuses its cached profiles without downloading.
            val allowRefresh = forceRefresh || !entries.fromCache ||
                cached?.profiles?.get(entry.url) == null
            // Null means no cached profile and no successful fetch; the entry is skipped rather
            // than failing the whole load.
            val body = loadProfileBody(providerId, entry.url, allowRefresh, cached) ?: continue
            // A body that fails to parse drops only this entry.
            val parsed = runCatching { SubscriptionParser.parseProfiles(body.body) }.getOrElse {
                logger.error("subscriptions", "parse_failed", it.message.orEmpty())
                null
            } ?: continue
            val tariffId = entry.tariff_id.orEmpty()
            logger.info("subscriptions", "profile_loaded", "servers=${parsed.size} tariff_id=$tariffId")
            val servers = parsed.map { it.copy(index = serverIndex++) }
            subscriptions += Subscription(
                source = entry.url,
                header = entry.header,
                tariff_id = tariffId,
                title = body.meta.title,
                meta = body.meta,
                servers = servers
            )
        }

        logger.info(
            "subscriptions",
            "loaded",
            "subscriptions=${subscriptions.size} servers=$serverIndex autoupdate=${autoupdate}h force=$forceRefresh"
        )
        if (subscriptions.isEmpty() && entries.entries.isNotEmpty()) {
            // Nothing usable was loaded; only accept that when every entry had a cached profile.
            if (!forceRefresh && entries.fromCache) {
                // Reached only when every entry was skipped. If any entry lacked a cached profile,
                // the network would have been needed, so this is a fetch failure. If all entries
                // had cached profiles, they merely failed to parse, and the code falls through to
                // an empty success.
                val stale = entries.entries.any { cached?.profiles?.get(it.url) == null }
                if (stale) {
                    return LoadedSubscriptions(
                        GetSubscriptionsResult(false, locale.t("subscriptions.fetch_failed")),
                        true
                    )
                }
            } else {
                // With forced or freshly fetched entries, losing every entry counts as a fetch
                // failure.
                return LoadedSubscriptions(
                    GetSubscriptionsResult(false, locale.t("subscriptions.fetch_failed")),
                    true
                )
            }
        }
        return LoadedSubscriptions(
            GetSubscriptionsResult(true, entries.staleWarning, subscriptions)
        )
    }

    suspend fun refreshStaleProfiles(providerId: String, autoupdate: Int): Boolean {
        // A non-positive interval falls back to the cache's default.
        val hours = if (autoupdate <= 0) CacheService.DEFAULT_AUTOUPDATE else autoupdate
        // Without a cached set or cached entries there is nothing to refresh, and no network call
        // is made.
        val cached = cache.subscriptions(providerId) ?: return false
        if (cached.list.isEmpty()) return false
        var refreshed = false
        for (entry in cached.list) {
            val profile = cached.profiles?.get(entry.url)
            // A missing profile is always fetched; a present one is fetched only when its
            // `fetched_at` is older than `hours`.
            if (profile != null && !CacheService.profileIsStale(profile.fetched_at, hours)) continue
            if (refreshProfileFromNetwork(providerId, entry.url)) {
                logger.info("autoupdate", "profile_refreshed", "provider_id=$providerId")
                refreshed = true
            }
        }
        // True if at least one profile was downloaded and stored.
        return refreshed
    }

    private suspend fun loadEntries(
        providerId: String,
        forceRefresh: Boolean,
        autoupdateHours: Int,
        cached: CachedSubscriptionSet?
    ): EntriesResult {
        // The cached list is used directly only when refresh isn't forced and it holds at least
        // one entry.
        val useCache = !forceRefresh && cached != null && cached.list.isNotEmpty()
        if (useCache) {
            logger.info(
                "subscriptions",
                "cache_hit",
                "provider_id=$providerId count=${cached.list.size}"
            )
            return EntriesResult(cached.list, "", fromCache = true, backendFailed = false, error = false)
        }

        // The three failure branches below share one rule: a non-empty cached list wins, even on a
        // forced refresh, and is reported as `fromCache`.
        val response = runCatching {
            providersApi.call(providerId, "api_get_subscriptions", null)
        }.getOrElse {
            logger.error("subscriptions", "entries_failed", it.message.orEmpty())
            val usable = cached != null && cached.list.isNotEmpty()
            if (usable) {
                logger.warn("subscriptions", "stale_entries", "count=${cached.list.size}")
                return EntriesResult(cached.list, "", fromCache = true, backendFailed = false, error = false)
            }
            return EntriesResult(emptyList(), "", fromCache = false, backendFailed = false, error = true)
        }

        if (!response.success) {
            logger.warn("subscriptions", "entries_not_success", response.msg)
            val usable = cached != null && cached.list.isNotEmpty()
            if (usable) {
                logger.warn("subscriptions", "stale_entries", "count=${cached.list.size}")
                return EntriesResult(cached.list, "", fromCache = true, backendFailed = false, error = false)
            }
            return EntriesResult(emptyList(), "", fromCache = false, backendFailed = true, error = false)
        }

        // Null `data` becomes an empty list, while a decode failure becomes null.
        val entries = parseEntries(response.data)
        if (entries == null) {
            logger.error("subscriptions", "entries_parse_failed", "provider_id=$providerId")
            val usable = cached != null && cached.list.isNotEmpty()
            if (usable) {
                logger.warn("subscriptions", "stale_entries", "count=${cached.list.size}")
                return EntriesResult(cached.list, "", fromCache = true, backendFailed = false, error = false)
            }
            return EntriesResult(emptyList(), "", fromCache = false, backendFailed = false, error = true)
        }

        logger.info("subscriptions", "entries_fetched", "provider_id=$providerId count=${entries.size}")
        // A non-empty answer replaces the stored list; an empty answer clears it only on a forced
        // refresh and otherwise leaves the cache untouched.
        if (entries.isNotEmpty()) {
            cache.setSubscriptionList(providerId, entries, autoupdateHours)
        } else if (forceRefresh) {
            cache.clearSubscriptionList(providerId)
        }
        return EntriesResult(entries, "", fromCache = false, backendFailed = false, error = false)
    }

    private suspend fun loadProfileBody(
        providerId: String,
        url: String,
        allowRefresh: Boolean,
        cached: CachedSubscriptionSet?
    ): SubscriptionFetchResult? {
        val profile = cached?.profiles?.get(url)
        if (!allowRefresh) {
            if (profile == null) {
                logger.warn("subscriptions", "cache_miss", "network_disabled")
                return null
            }
            logger.info("subscriptions", "profile_cache_hit")
            return SubscriptionFetchResult(profile.body, profile.meta)
        }

        // On a failed download, the cached profile, if any, is returned as a stale fallback;
        // otherwise the result is null.
        val fetched = runCatching { fetcher.fetch(url) }.getOrElse { error ->
            logger.error("subscriptions", "profile_failed", error.message.orEmpty())
            return profile?.let {
                logger.warn("subscriptions", "stale_profile")
                SubscriptionFetchResult(it.body, it.meta)
            }
        }
        // A successful fetch is cached before it is returned, so later loads that skip the network
        // can find it.
        cache.setSubscriptionProfile(providerId, url, fetched.body, fetched.meta)
        return fetched
    }

    private suspend fun refreshProfileFromNetwork(
        providerId: String,
        url: String
    ): Boolean {
        // Unlike `loadProfileBody`, there is no cached fallback here, because the caller only
        // wants to know whether new data was stored.
        val fetched = runCatching { fetcher.fetch(url) }.getOrElse { error ->
            logger.error("subscriptions", "profile_failed", error.message.orEmpty())
            return false
        }
        cache.setSubscriptionProfile(providerId, url, fetched.body, fetched.meta)
        return true
    }

    private fun parseEntries(data: JsonElement?): List<SubscriptionListEntry>? {
        if (data == null) return emptyList()
        return runCatching {
            json.decodeFromJsonElement(
                ListSerializer(SubscriptionListEntry.serializer()),
                data
            )
        }.getOrNull()
    }

    /**
     * `fromCache` tells `get` whether profiles may come from the cache alone. `backendFailed` and
     * `error` select distinct failure messages, and neither is set while a cached list is usable.
     */
    private data class EntriesResult(
        val entries: List<SubscriptionListEntry>,
        val staleWarning: String,
        val fromCache: Boolean,
        val backendFailed: Boolean,
        val error: Boolean
    )
}
