/*
 * Keeps a per-account in-memory cache of the providers-list JSON and of each provider's
 * subscription list and fetched profile bodies, and writes the whole snapshot to one encrypted
 * storage file. loadFor must run first for an account: it resets the state and adopts the stored
 * snapshot only when its email matches. Mutators swap in a new immutable CacheData under the lock
 * and then rewrite the file through saveLocked. resolveAutoupdate merges providers-list and
 * subscription-set intervals, and profileIsStale judges freshness from a fetch time in seconds.
 */
package su.torvilia.app.data.cache

import java.util.concurrent.locks.ReentrantLock
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.concurrent.withLock
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import su.torvilia.app.data.storage.EncryptedStorage
import su.torvilia.app.domain.model.SubscriptionListEntry
import su.torvilia.app.domain.model.SubscriptionMeta

// Cached data is written as-is into the encrypted storage file.
// Operations are guarded by a lock, since the cache may be accessed from multiple threads.
@Singleton
class CacheService @Inject constructor(
    private val storage: EncryptedStorage
) {
    private val lock = ReentrantLock()
    /**
     * Replaced as a whole, never mutated in place; it starts with no email until loadFor runs.
     */
    private var data: CacheData = CacheData()
    private val json: Json = storage.json

    fun loadFor(email: String): Unit = lock.withLock {
        // Reset first, so a missing, undecodable or other-account file leaves an empty cache bound
        // to the new email instead of the previous account's data.
        data = CacheData(email = email)
        val raw = storage.readString(FILE_NAME) ?: return
        val loaded = runCatching { json.decodeFromString(CacheData.serializer(), raw) }.getOrNull()
            ?: return
        if (loaded.email.trim().equals(email.trim(), ignoreCase = true)) data = loaded
    }

    fun clear(): Unit = lock.withLock {
        data = CacheData()
        storage.remove(FILE_NAME)
    }

    /**
     * The caller must hold the lock. Each change re-encodes and rewrites the entire snapshot.
     */
    private fun saveLocked() {
        storage.writeString(FILE_NAME, json.encodeToString(CacheData.serializer(), data))
    }

    // ---- Providers list ----

    fun providersByUser(): CachedProvidersList? = lock.withLock { data.providers }

    fun setProvidersByUser(providersData: JsonElement) = lock.withLock {
        data = data.copy(
            providers = CachedProvidersList(fetched_at = nowSeconds(), data = providersData)
        )
        saveLocked()
    }

    fun listProvidersAutoupdate(): List<ProviderAutoupdate> {
        val payload = providersByUser()?.data ?: return emptyList()
        return parseProvidersAutoupdate(payload)
    }

    /**
     * Returns true when the provider was appended and false when it replaced an existing entry or
     * had a missing or blank provider_id. Other top-level keys of the payload are kept, and
     * fetched_at is refreshed.
     */
    fun upsertProviderInUserCache(provider: JsonObject): Boolean {
        val created: Boolean
        lock.withLock {
            val providerId = provider["provider_id"]?.jsonPrimitive?.content?.trim().orEmpty()
            if (providerId.isEmpty()) return false

            // With no cached object, the first upsert produces {"providers":[provider]}.
            val payload = data.providers?.data as? JsonObject ?: JsonObject(emptyMap())
            val providers = (payload["providers"] as? JsonArray)?.toMutableList() ?: mutableListOf()
            // Both ids are trimmed before comparing, and entries that are not objects never match.
            val idx = providers.indexOfFirst { item ->
                (item as? JsonObject)?.get("provider_id")?.jsonPrimitive?.content?.trim() == providerId
            }
            created = idx < 0
            if (idx >= 0) providers[idx] = provider else providers.add(provider)

            val nextPayload = buildJsonObject {
                payload.forEach { (k, v) -> if (k != "providers") put(k, v) }
                put("providers", JsonArray(providers))
            }

            data = data.copy(
                providers = CachedProvidersList(fetched_at = nowSeconds(), data = nextPayload)
            )
            saveLocked()
        }
        return created
    }

    fun removeProviderFromUserCache(providerId: String): Boolean = lock.withLock {
        val pid = providerId.trim()
        if (pid.isEmpty()) return false

        val payload = data.providers?.data as? JsonObject
        if (payload == null) {
            // Without a providers payload, the provider's subscription set is still dropped and
            // saved. The result is false because no list entry was removed.
            data = data.copy(subscriptions = data.subscriptions - pid)
            saveLocked()
            return false
        }

        val providers = payload["providers"] as? JsonArray ?: JsonArray(emptyList())
        val filtered = providers.filter { item ->
            (item as? JsonObject)?.get("provider_id")?.jsonPrimitive?.content?.trim() != pid
        }
        // When no entry matches, nothing changes, including that provider's subscriptions.
        if (filtered.size == providers.size) return false

        val nextPayload = buildJsonObject {
            payload.forEach { (k, v) -> if (k != "providers") put(k, v) }
            put("providers", JsonArray(filtered))
        }

        data = data.copy(
            providers = CachedProvidersList(fetched_at = nowSeconds(), data = nextPayload),
            subscriptions = data.subscriptions - pid
        )
        saveLocked()
        return true
    }

    // ---- Subscriptions ----

    fun subscriptions(providerId: String): CachedSubscriptionSet? = lock.withLock {
        data.subscriptions[providerId]
    }

    fun setSubscriptionList(providerId: String, entries: List<SubscriptionListEntry>, autoupdate: Int) = lock.withLock {
        val prev = data.subscriptions[providerId]
        val keepUrls = entries.map { it.url }.toSet()
        // Cached profiles survive only for URLs still in the new list, so dropped subscriptions
        // lose their stored bodies.
        val keptProfiles = prev?.profiles?.filterKeys { it in keepUrls } ?: emptyMap()
        // A non-positive interval stores the default, so 0 becomes 1 hour.
        val effective = if (autoupdate > 0) autoupdate else DEFAULT_AUTOUPDATE
        val set = CachedSubscriptionSet(
            fetched_at = nowSeconds(),
            autoupdate = effective,
            list = entries,
            profiles = keptProfiles
        )
        data = data.copy(subscriptions = data.subscriptions + (providerId to set))
        saveLocked()
    }

    fun clearSubscriptionList(providerId: String): Unit = lock.withLock {
        if (!data.subscriptions.containsKey(providerId)) return
        data = data.copy(subscriptions = data.subscriptions - providerId)
        saveLocked()
    }

    fun clearProvidersByUser(): Unit = lock.withLock {
        if (data.providers == null) return
        data = data.copy(providers = null)
        saveLocked()
    }

    fun setSubscriptionProfile(providerId: String, url: String, body: String, meta: SubscriptionMeta) = lock.withLock {
        // A profile can arrive before any list; a new set is then created with only the default
        // autoupdate given.
        val prev = data.subscriptions[providerId] ?: CachedSubscriptionSet(autoupdate = DEFAULT_AUTOUPDATE)
        val profile = CachedSubscriptionProfile(fetched_at = nowSeconds(), body = body, meta = meta)
        val set = prev.copy(profiles = prev.profiles + (url to profile))
        data = data.copy(subscriptions = data.subscriptions + (providerId to set))
        saveLocked()
    }

    /**
     * Effective autoupdate interval (hours) for a provider: a providers-list entry wins (a value
     * of 0 there gives the default), then the autoupdate saved on the subscription set (0 is
     * skipped), then the default.
     */
    fun resolveAutoupdate(providerId: String): Int {
        // For example, a list entry with 6 gives 6. An entry with 0 or a non-numeric value gives
        // 1, even if the set holds 12. With no entry and a set of 12, the result is 12.
        val inList = listProvidersAutoupdate().firstOrNull { it.provider_id == providerId }?.autoupdate
        if (inList != null) return if (inList > 0) inList else DEFAULT_AUTOUPDATE
        val inSet = subscriptions(providerId)?.autoupdate
        if (inSet != null && inSet > 0) return inSet
        return DEFAULT_AUTOUPDATE
    }

    private fun parseProvidersAutoupdate(providersData: JsonElement): List<ProviderAutoupdate> {
        val payload = providersData as? JsonObject ?: return emptyList()
        val providers = payload["providers"] as? JsonArray ?: return emptyList()
        return providers.mapNotNull { item ->
            val obj = item as? JsonObject ?: return@mapNotNull null
            // Entries without provider_id are skipped, while a blank id is kept as an empty
            // string.
            val id = obj["provider_id"]?.jsonPrimitive?.content?.trim() ?: return@mapNotNull null
            // A missing or non-integer autoupdate becomes 0, which resolveAutoupdate maps to the
            // default.
            val autoupdate = obj["autoupdate"]?.jsonPrimitive?.content?.toIntOrNull() ?: 0
            ProviderAutoupdate(provider_id = id, autoupdate = autoupdate)
        }
    }

    companion object {
        private const val FILE_NAME = "cache.enc"
        const val DEFAULT_AUTOUPDATE = 1  // hours

        /**
         * A fetchedAt of 0 or less counts as never fetched and is stale. Otherwise the profile is
         * stale once more than the interval has passed: with 2 hours and a fetch 7300 s ago, 7300
         * > 7200, so it is stale.
         */
        fun profileIsStale(fetchedAt: Long, autoupdateHours: Int): Boolean {
            val ttlHours = if (autoupdateHours > 0) autoupdateHours else DEFAULT_AUTOUPDATE
            if (fetchedAt <= 0) return true
            return (nowSeconds() - fetchedAt) > ttlHours.toLong() * 3600L
        }

        /**
         * Whole seconds since the epoch, the same unit as every fetched_at written here.
         */
        private fun nowSeconds(): Long = System.currentTimeMillis() / 1000L
    }
}
