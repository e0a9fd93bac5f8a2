package su.torvilia.app.data.imported

import android.net.Uri
import java.util.Locale
import java.util.concurrent.locks.ReentrantLock
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.concurrent.withLock
import kotlinx.serialization.decodeFromString
import su.torvilia.app.data.storage.EncryptedStorage
import su.torvilia.app.domain.model.SubscriptionMeta

/**
 * Storage for subscriptions imported by hand. The "keys" of these providers are subscription
 * URLs. Same host = same provider (`imported:<host>`): several pasted links of one host are
 * aggregated into it. Stored encrypted in "imported.enc".
 */
@Singleton
class ImportedKeysStore @Inject constructor(
    private val storage: EncryptedStorage,
) {
    private val lock = ReentrantLock()
    private var loaded = false
    private var loadFailed = false
    private var data = ImportedStoreData()
    private val json = storage.json

    /**
     * The returned list is never mutated later, because every change builds a new list and swaps
     * it into data, so callers keep a stable snapshot.
     */
    fun list(): List<ImportedProviderEntry> = lock.withLock {
        loadLocked()
        data.providers
    }

    fun get(providerId: String): ImportedProviderEntry? = lock.withLock {
        loadLocked()
        findLocked(providerId)
    }

    fun has(providerId: String): Boolean = get(providerId) != null

    /**
     * Adds a key to the provider for host, or replaces the key with the same URL.
     * Returns provider_id (`imported:<host>`), or an empty string if nothing was saved.
     */
    fun upsertKey(
        host: String,
        url: String,
        header: String,
        body: String,
        meta: SubscriptionMeta,
    ): String = lock.withLock {
        loadLocked()
        // After a failed load, list and get see an empty store, and writes would replace the
        // damaged file, so nothing is saved and the empty id reports it.
        if (loadFailed) return@withLock ""
        val providerId = providerId(host)
        val cleanUrl = url.trim()
        if (providerId.isEmpty() || cleanUrl.isEmpty()) return@withLock ""

        val newKey = ImportedKey(
            url = cleanUrl,
            header = header.trim(),
            fetched_at = nowSeconds(),
            body = body,
            meta = meta,
        )
        val title = meta.title.trim()

        val existing = findLocked(providerId)
        val provider = if (existing == null) {
            // No title: use the lowercased host as the name
            val name = title.ifEmpty { host.trim().lowercase(Locale.ROOT) }
            ImportedProviderEntry(provider_id = providerId, name = name, keys = emptyList())
        } else if (title.isNotEmpty()) existing.copy(name = title) else existing
        val keys = provider.keys.toMutableList()
        val idx = keys.indexOfFirst { it.url == cleanUrl }
        // A re-pasted URL keeps its slot in the list; only new URLs are appended at the end.
        if (idx >= 0) keys[idx] = newKey else keys.add(newKey)
        upsertProviderLocked(provider.copy(keys = keys))
        saveLocked()
        providerId
    }

    /**
     * Saves the refreshed body and metadata for the key with this URL. Does nothing when the
     * provider or key is gone.
     */
    fun setKeyBody(
        providerId: String,
        url: String,
        body: String,
        meta: SubscriptionMeta,
    ) = lock.withLock {
        loadLocked()
        if (loadFailed) return@withLock
        val provider = findLocked(providerId) ?: return@withLock
        val cleanUrl = url.trim()
        val keys = provider.keys.toMutableList()
        val idx = keys.indexOfFirst { it.url == cleanUrl }
        if (idx < 0) return@withLock
        val title = meta.title.trim()
        // A non-empty title also becomes the key's header; otherwise the old header is kept.
        keys[idx] = keys[idx].copy(
            fetched_at = nowSeconds(),
            body = body,
            meta = meta,
            header = if (title.isNotEmpty()) title else keys[idx].header,
        )

        val updated = provider.copy(
            name = if (title.isNotEmpty()) title else provider.name,
            keys = keys,
        )
        upsertProviderLocked(updated)
        saveLocked()
    }

    /** Removes the provider and all its keys. */
    fun removeProvider(providerId: String): Boolean = lock.withLock {
        loadLocked()
        if (loadFailed) return@withLock false
        // Ids are trimmed here and in findLocked, so " imported:ab.c " matches "imported:ab.c".
        val id = providerId.trim()
        val filtered = data.providers.filter { it.provider_id != id }
        if (filtered.size == data.providers.size) return@withLock false
        data = data.copy(providers = filtered)
        saveLocked()
        true
    }

    /**
     * Removes a single key from provider. If the provider is empty after deletion, it is
     * removed completely. Returns true if deletion actually occurred.
     */
    fun removeKey(providerId: String, url: String): Boolean = lock.withLock {
        loadLocked()
        if (loadFailed) return@withLock false
        val provider = findLocked(providerId) ?: return@withLock false
        val cleanUrl = url.trim()
        val keys = provider.keys.filter { it.url != cleanUrl }
        if (keys.size == provider.keys.size) return@withLock false
        // Removing the last key drops the provider, so no provider is ever stored with zero keys.
        if (keys.isEmpty()) {
            data = data.copy(providers = data.providers.filter { it.provider_id != provider.provider_id })
        } else upsertProviderLocked(provider.copy(keys = keys))
        saveLocked()
        true
    }

    private fun loadLocked() {
        // loaded is set before reading, so a damaged file is never reread and loadFailed stays
        // set, blocking every write, for the life of this instance.
        if (loaded) return
        loaded = true
        val existed = storage.exists(FILE_NAME)
        val raw = storage.readString(FILE_NAME)
        if (raw == null) {
            // File exists but can't be read → damaged: don't overwrite it when saving.
            // A missing file just means a fresh store.
            loadFailed = existed
            return
        }
        // Any decode error is swallowed here and treated like any other damaged file.
        val parsed = runCatching { json.decodeFromString<ImportedStoreData>(raw) }.getOrNull()
        if (parsed == null) {
            // Readable, but JSON can't be parsed — also damaged, don't overwrite.
            loadFailed = true
            return
        }
        data = parsed
    }

    private fun findLocked(providerId: String): ImportedProviderEntry? {
        val id = providerId.trim()
        if (id.isEmpty()) return null
        return data.providers.firstOrNull { it.provider_id == id }
    }

    private fun upsertProviderLocked(provider: ImportedProviderEntry) {
        val providers = data.providers.toMutableList()
        val idx = providers.indexOfFirst { it.provider_id == provider.provider_id }
        if (idx >= 0) providers[idx] = provider else providers.add(provider)
        data = data.copy(providers = providers)
    }

    private fun saveLocked() {
        // The whole store is rewritten on every change.
        storage.writeString(FILE_NAME, json.encodeToString(ImportedStoreData.serializer(), data))
    }

    companion object {
        private const val FILE_NAME = "imported.enc"

        /** Prefix of provider id for providers imported by hand. */
        const val ID_PREFIX = "imported:"

        /** `imported:<host>` for given url link host. */
        fun providerId(host: String): String {
            // " Ab.C " gives "imported:ab.c", so differently cased pastes of one host merge into
            // one provider.
            val h = host.trim().lowercase(Locale.ROOT)
            return if (h.isEmpty()) "" else "${ID_PREFIX}$h"
        }

        /** Lowercased host of a URL; empty if it has none or can't be parsed. */
        fun hostFromUrl(rawUrl: String): String {
            // A string with no scheme or authority has no host and yields "".
            val host = runCatching { Uri.parse(rawUrl.trim())?.host }.getOrNull()
            return host?.trim()?.lowercase(Locale.ROOT).orEmpty()
        }

        private fun nowSeconds(): Long = System.currentTimeMillis() / 1000L
    }
}
