/*
 * Imports a subscription URL into ImportedKeysStore and later rebuilds Subscription lists from the
 * keys stored under a provider id. import checks the link, fetches it, confirms the body parses
 * and upserts it under its host. get turns each stored key into one Subscription, using the stored
 * body unless forceRefresh asks for a refetch. refreshStaleProfiles refetches only keys whose
 * fetched_at is stale. Both refetch paths go through fetchKey, which saves a body only after it
 * parses.
 */
package su.torvilia.app.data.imported

import javax.inject.Inject
import javax.inject.Singleton

import su.torvilia.app.core.AppLogger
import su.torvilia.app.data.api.ProfileTitle
import su.torvilia.app.data.api.SubscriptionFetchResult
import su.torvilia.app.data.api.SubscriptionFetcher
import su.torvilia.app.data.api.SubscriptionParser
import su.torvilia.app.data.cache.CacheService
import su.torvilia.app.domain.model.GetSubscriptionsResult
import su.torvilia.app.domain.model.ImportKeyResult
import su.torvilia.app.domain.model.Subscription
import su.torvilia.app.i18n.LocaleService

@Singleton
class ImportedSubscriptionsLoader @Inject constructor(
    private val store: ImportedKeysStore,
    private val fetcher: SubscriptionFetcher,
    private val locale: LocaleService,
    private val logger: AppLogger,
) {
    /** Импортирует http(s) URL. */
    suspend fun import(link: String): ImportKeyResult {
        val url = link.trim()
        // A blank or whitespace-only link gets its own message; every other bad input gets the
        // generic load failure.
        if (url.isEmpty()) return failed("import.enter_link")
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            return failed("import.key_load_failed")
        }
        val host = ImportedKeysStore.hostFromUrl(url)
        // A URL with no host that hostFromUrl can read is rejected before any network call.
        if (host.isEmpty()) return failed("import.key_load_failed")
        val fetched = runCatching { fetcher.fetch(url) }.getOrElse {
            logger.error("imported", "fetch_failed", it.message.orEmpty())
            return failed("import.key_load_failed")
        }
        // The parse only checks the body and counts servers for the log; the raw body is what gets
        // stored.
        val servers = runCatching { SubscriptionParser.parseProfiles(fetched.body) }.getOrElse {
            logger.error("imported", "parse_failed", it.message.orEmpty())
            return failed("import.key_load_failed")
        }
        // A blank provider title falls back to the host, e.g. "example.org".
        val name = fetched.meta.title.trim().ifEmpty { host }
        val id = store.upsertKey(host = host, url = url, header = name, body = fetched.body, meta = fetched.meta)
        // An empty id from upsertKey counts as a failed save.
        if (id.isEmpty()) return failed("common.something_wrong")
        logger.info("imported", "key_imported", "provider_id=$id servers=${servers.size}")
        return ImportKeyResult(true, locale.t("import.imported"), id)
    }

    /** Каждый key записи => отдельная подписка. [forceRefresh] тянет body по URL. */
    suspend fun get(providerId: String, forceRefresh: Boolean): GetSubscriptionsResult {
        // An unknown provider id returns a success result without passing any subscriptions.
        val record = store.get(providerId) ?: return GetSubscriptionsResult(true)
        val subs = mutableListOf<Subscription>()
        // The counter runs across all keys, so server indices are unique in the result: with 3
        // servers in key A and 2 in key B, A gets 0–2 and B gets 3–4.
        var serverIndex = 0
        for (key in record.keys) {
            val fetched = loadKeyBody(providerId, key, forceRefresh)
            val servers = runCatching { SubscriptionParser.parseProfiles(fetched.body) }.getOrElse {
                logger.error("imported", "parse_failed", it.message.orEmpty())
                // A key whose body fails to parse is skipped without moving serverIndex.
                continue
            }
            subs.add(
                Subscription(
                    source = key.url,
                    header = ProfileTitle.decode(key.header).ifEmpty { record.name },
                    title = fetched.meta.title,
                    meta = fetched.meta,
                    servers = servers.map { it.copy(index = serverIndex++) },
                ),
            )
        }
        logger.info("imported", "loaded", "provider_id=$providerId subscriptions=${subs.size} servers=$serverIndex force=$forceRefresh")
        return GetSubscriptionsResult(true, subscriptions = subs)
    }

    /** Тихий refresh устаревших body; true — хоть один обновлён. */
    suspend fun refreshStaleProfiles(providerId: String): Boolean {
        val record = store.get(providerId) ?: return false
        var touched = false
        for (key in record.keys) {
            // Keys still fresh under DEFAULT_AUTOUPDATE are not refetched.
            if (!CacheService.profileIsStale(key.fetched_at, CacheService.DEFAULT_AUTOUPDATE)) continue
            // fetchKey has already saved the new body, so success only needs to be recorded here.
            if (fetchKey(providerId, key.url) != null) {
                touched = true
                logger.info("autoupdate", "imported_profile_refreshed", "provider_id=$providerId")
            }
        }
        return touched
    }

    /** Тянем body по ключу если forceRefresh, иначе — сохранённый body. */
    private suspend fun loadKeyBody(providerId: String, key: ImportedKey, forceRefresh: Boolean): SubscriptionFetchResult {
        // The stored body is built first so it can serve as the fallback when a forced refetch
        // fails.
        val cached = SubscriptionFetchResult(key.body, key.meta)
        if (!forceRefresh) return cached
        fetchKey(providerId, key.url)?.let { return it }
        // A failed forced refetch still returns the stored body, so get keeps working offline.
        logger.warn("imported", "stale_profile", "provider_id=$providerId")
        return cached
    }

    /** Фоновый рефетч одной подписки, persist body+meta. null — неудача. */
    private suspend fun fetchKey(providerId: String, url: String): SubscriptionFetchResult? {
        val fetched = runCatching { fetcher.fetch(url) }.getOrElse {
            logger.error("imported", "profile_failed", it.message.orEmpty())
            return null
        }
        // A body that fails to parse returns null before setKeyBody, so it never overwrites the
        // stored body.
        runCatching { SubscriptionParser.parseProfiles(fetched.body) }.getOrElse {
            logger.warn("imported", "profile_parse_failed", "provider_id=$providerId")
            return null
        }
        store.setKeyBody(providerId, url, fetched.body, fetched.meta)
        return fetched
    }

    /**
     * Turns a locale key into a failed ImportKeyResult with the translated message.
     */
    private fun failed(key: String) = ImportKeyResult(false, locale.t(key))
}
