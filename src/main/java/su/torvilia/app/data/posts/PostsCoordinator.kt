/*
 * Keeps per-provider post lists and read-post ids and exposes the selected provider's data as one
 * PostsUiState flow. start launches a session job that reloads whenever sign-in, guest status or
 * the selected provider changes, and also refreshes on a timer. stop cancels that job, bumps the
 * epoch and clears every cache. Fetches and read-id syncs are shared per provider through the
 * inflight and inflightReads maps. The maps, epoch, readingId and sessionJob are touched only
 * inside mutex.withLock, and results tagged with an older epoch are dropped.
 */
package su.torvilia.app.data.posts

import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import su.torvilia.app.core.Constants
import su.torvilia.app.data.api.PostsApiClient
import su.torvilia.app.data.api.PostsFetch
import su.torvilia.app.data.api.apiRunCatching
import su.torvilia.app.data.connection.ConnectionStore
import su.torvilia.app.data.session.SessionManager
import su.torvilia.app.domain.model.PostsUiState
import su.torvilia.app.domain.model.Provider

/** Парсит номер поста ("12345", "12345.67", "") в Int; 0 на пустом/битом вводе. */
internal fun postNumber(id: String): Int {
	val t = id.trim()
	// Whole integers parse directly, so "-5" yields -5. Only the fractional path is limited to (0,
	// Int.MAX_VALUE]: "12345.67" fails toIntOrNull, parses as 12345.67 and truncates to 12345,
	// while "1e12" or "NaN" fall through to 0.
	return t.toIntOrNull()
		?: t.toDoubleOrNull()?.takeIf { it.isFinite() && it > 0 && it <= Int.MAX_VALUE }?.toInt()
		?: 0
}

@Singleton
class PostsCoordinator @Inject constructor(
    private val api: PostsApiClient,
    private val store: ConnectionStore,
    private val sessionManager: SessionManager,
    private val scope: CoroutineScope,
) {
    /**
     * Mutex is not reentrant, so publishLocked and canWrite assume the caller already holds it and
     * never lock it themselves.
     */
    private val mutex = Mutex()
    /**
     * Cached results keyed by trimmed provider id; entries for unselected providers stay until
     * forget or stop.
     */
    private val entries = mutableMapOf<String, PostsEntry>()
    /**
     * Provider ids with a fetch running; publishLocked turns membership of the selected id into
     * the pending flag.
     */
    private val pending = mutableSetOf<String>()
    /**
     * At most one fetch per provider, so concurrent callers await the same Deferred and get the
     * same Boolean.
     */
    private val inflight = mutableMapOf<String, Deferred<Boolean>>()
    private val inflightReads = mutableMapOf<String, Deferred<Unit>>()
    /**
     * Its isActive is what canWrite and publishLocked treat as "session running".
     */
    private var sessionJob: Job? = null

    // Incremented on stop; results tagged with an older value are not written.
    private var epoch = 0

    // Post currently being marked as read, or empty when none.
    private var readingId = ""

    private val _state = MutableStateFlow(PostsUiState())
    val state: StateFlow<PostsUiState> = _state.asStateFlow()

    suspend fun start() {
        mutex.withLock {
            // Repeated start calls while the session runs are no-ops, so collectors are never
            // duplicated.
            if (sessionJob?.isActive == true) return

            // The injected scope's Job is the parent, so cancelling that scope also ends the
            // session; as a SupervisorJob, one failing child does not cancel the other.
            val job = SupervisorJob(scope.coroutineContext[Job])
            sessionJob = job

            val sessionScope = CoroutineScope(scope.coroutineContext + job)
            sessionScope.launch { observeProvider() }
            sessionScope.launch { refreshLoop() }
        }
    }

    suspend fun stop() {
        val job = mutex.withLock {
            epoch += 1
            val oldJob = sessionJob
            sessionJob = null
            // A fetch still running can no longer be joined, and its later fetchCleanup finds no
            // matching Deferred and leaves the map alone.
            inflight.clear()
            inflightReads.clear()
            entries.clear()
            pending.clear()
            readingId = ""
            _state.value = PostsUiState()
            oldJob
        }

        // Fetches and read syncs are started with scope.async, not under this job, so they may
        // still finish; the epoch bump above keeps their results from being written.
        job?.cancelAndJoin()
    }

    fun refreshSelectedAsync() {
        // Runs in the outer scope even without a session; canWrite then blocks writes and
        // publishLocked resets state.
        scope.launch {
            val id = currentProviderId()
            if (id.isNotEmpty()) reload(id)
        }
    }

    suspend fun forget(providerId: String) {
        val id = providerId.trim()
        if (id.isEmpty()) return
        // Republishes only when an entry was actually removed.
        mutex.withLock { if (entries.remove(id) != null) publishLocked() }
    }

    fun markRead(postId: String) {
        scope.launch { markReadNow(postId) }
    }

    private suspend fun observeProvider() {
        // Yields "" when signed out, a guest or the provider is imported; distinctUntilChanged
        // makes reload run once per real change, including the first value.
        combine(sessionManager.authenticated, sessionManager.isGuest, store.selectedProvider) { authenticated, guest, provider -> providerIdFor(authenticated, guest, provider) }
            .distinctUntilChanged()
            .collect { reload(it) }
    }

    private suspend fun refreshLoop() {
        while (true) {
            // Ten minutes between background refreshes.
            delay(Constants.POSTS_REFRESH_INTERVAL_MS)
            val id = currentProviderId()
            if (id.isNotEmpty()) fetch(id)
        }
    }

    private suspend fun reload(id: String) {
        val ok = try {
            fetch(id)
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the collector or caller stops instead of treating it as
            // a failed fetch.
            throw e
        } catch (_: Throwable) {
            false
        }
        // false covers NotModified, Failed, Disabled or read ids not loaded, so read ids are
        // refreshed separately; true means a Loaded fetch stored fresh read ids too.
        if (!ok) syncReadIds(id)
    }

    private suspend fun fetch(id: String): Boolean {
        val key = id.trim()
        if (key.isEmpty()) return false

        return mutex.withLock {
            inflight[key] ?: run {
                // The epoch is captured under the lock, so a stop before the write makes canWrite
                // reject the result.
                val requestEpoch = epoch
                pending += key
                publishLocked()
                // lateinit lets the async body pass its own Deferred to cleanup, which compares it
                // by identity.
                lateinit var current: Deferred<Boolean>
                current = scope.async {
                    val ok = try {
                        performFetch(key, requestEpoch)
                    } catch (e: CancellationException) {
                        // NonCancellable ensures inflight and pending are cleared even when the
                        // fetch is cancelled.
                        withContext(NonCancellable) { fetchCleanup(key, current, requestEpoch) }
                        throw e
                    } catch (_: Throwable) {
                        false
                    }
                    withContext(NonCancellable) { fetchCleanup(key, current, requestEpoch) }
                    ok
                }
                inflight[key] = current
                current
            }
        }.await()
    }

    private suspend fun performFetch(key: String, writeEpoch: Int): Boolean {
        // Only a snapshot is taken; the lock is released during the network call.
        val previous = mutex.withLock { entries[key] }
        // A failed call or null result counts as an unsuccessful fetch, with nothing cached
        // changed.
        val result = apiRunCatching { api.fetch(key, previous?.etag.orEmpty()) }.getOrNull() ?: return false

        return when (result) {
            PostsFetch.Failed,
            PostsFetch.Disabled,
            -> false

            is PostsFetch.NotModified -> {
                mutex.withLock {
                    if (!canWrite(writeEpoch)) return@withLock
                    // An empty reply etag keeps the cached one: cached "abc" and reply "" stores
                    // "abc".
                    val etag = result.etag.ifEmpty { previous?.etag.orEmpty() }
                    entries[key] = PostsEntry(
                        etag = etag,
                        posts = previous?.posts.orEmpty(),
                        readIds = previous?.readIds.orEmpty(),
                        fetched = true,
                    )
                    publishLocked()
                }
                // Returning false makes reload run syncReadIds, since read state can change while
                // posts do not.
                false
            }

            is PostsFetch.Loaded -> {
                // Loaded before locking; null means failure or a stale epoch, and the cached read
                // set is then kept.
                val readIds = loadReadIds(key, writeEpoch)
                mutex.withLock {
                    if (!canWrite(writeEpoch)) return@withLock
                    // Re-read because the entry may have changed during both network calls.
                    val current = entries[key] ?: previous
                    val etag = result.etag.ifEmpty { current?.etag.orEmpty() }
                    entries[key] = PostsEntry(
                        etag = etag,
                        posts = result.posts,
                        readIds = readIds ?: current?.readIds.orEmpty(),
                        fetched = true,
                    )
                    publishLocked()
                }
                readIds != null
            }
        }
    }

    private suspend fun syncReadIds(id: String) {
        val key = id.trim()
        if (key.isEmpty()) return

        val task = mutex.withLock {
            inflightReads[key] ?: run {
                // This return leaves syncReadIds itself; withLock's finally still unlocks.
                entries[key]?.takeIf { it.fetched } ?: return
                lateinit var current: Deferred<Unit>
                current = scope.async {
                    try {
                        applyReadIds(key)
                    } catch (e: CancellationException) {
                        withContext(NonCancellable) { syncReadIdsCleanup(key, current) }
                        throw e
                    } catch (_: Throwable) {
                        // Failures are ignored; the cleanup below still runs.
                    }
                    withContext(NonCancellable) { syncReadIdsCleanup(key, current) }
                }
                inflightReads[key] = current
                current
            }
        }
        task.await()
    }

    private suspend fun applyReadIds(key: String) {
        val (baseline, requestEpoch) = mutex.withLock {
            val entry = entries[key]?.takeIf { it.fetched } ?: return
            // The baseline is kept so local marks made during the request can be told apart from
            // server data.
            entry.readIds to epoch
        }
        val ids = loadReadIds(key, requestEpoch) ?: return

        mutex.withLock {
            if (!canWrite(requestEpoch)) return@withLock
            val entry = entries[key] ?: return@withLock
            // Keeps the post currently being marked shown as read, but only for the selected
            // provider.
            val active = if (readingId.isNotEmpty() && currentProviderId() == key) setOf(readingId) else emptySet()
            // Example: baseline {a}, local {a,b}, server {a,c}, readingId "d" gives {a,c}+{b}+{d}
            // = {a,b,c,d}; ids in the baseline but no longer on the server drop out.
            entries[key] = entry.copy(readIds = ids + (entry.readIds - baseline) + active)
            publishLocked()
        }
    }

    private suspend fun loadReadIds(id: String, expectedEpoch: Int): Set<String>? {
        val response = apiRunCatching { api.readIds(id) }.getOrNull() ?: return null
        return mutex.withLock {
            // success false also yields null, so callers keep what they have.
            if (canWrite(expectedEpoch) && response.success) response.ids else null
        }
    }

    private suspend fun markReadNow(postId: String) {
        val providerId = currentProviderId()
        val id = postId.trim()
        val markEpoch = mutex.withLock {
            if (
                sessionJob?.isActive != true ||
                providerId.isEmpty() ||
                id.isEmpty() ||
                readingId.isNotEmpty()
            ) {
                // Only one post is marked at a time; a second call while readingId is set is
                // dropped, not queued.
                return
            }
            readingId = id
            publishLocked()
            epoch
        }

        // Ids that don't parse to a positive number skip the network call but are still recorded
        // as read locally.
        val numericId = postNumber(id)
        suspend fun syncMark() {
            mutex.withLock {
                if (canWrite(markEpoch)) {
                    entries[providerId]?.let { entry ->
                        entries[providerId] = entry.copy(readIds = entry.readIds + id)
                    }
                }
                // Cleared only if no stop intervened and readingId still holds this id; stop
                // already resets it.
                if (markEpoch == epoch && readingId == id) readingId = ""
                publishLocked()
            }
        }

        try {
            // The result is ignored, so the id is added locally whether or not the request
            // succeeded.
            if (numericId > 0) apiRunCatching { api.read(providerId, numericId) }
        } finally {
            withContext(NonCancellable) { syncMark() }
        }
    }

    private fun canWrite(writeEpoch: Int) = writeEpoch == epoch && sessionJob?.isActive == true

    private suspend fun fetchCleanup(key: String, task: Deferred<Boolean>, writeEpoch: Int) = mutex.withLock {
        // The identity check keeps a newer Deferred for the same key from being removed.
        if (inflight[key] === task) inflight.remove(key)
        // pending is always cleaned, but state is published only for the current session.
        if (pending.remove(key) && canWrite(writeEpoch)) publishLocked()
    }

    private suspend fun syncReadIdsCleanup(key: String, task: Deferred<Unit>) = mutex.withLock {
        if (inflightReads[key] === task) inflightReads.remove(key)
    }

    private fun currentProviderId() = providerIdFor(
        authenticated = sessionManager.isAuthenticated(),
        guest = sessionManager.isGuest(),
        provider = store.selectedProvider.value,
    )

    /**
     * Example: authenticated, not guest, provider id " p1 " and not imported gives "p1"; anything
     * else or a null provider gives "".
     */
    private fun providerIdFor(authenticated: Boolean, guest: Boolean, provider: Provider?) =
        provider?.takeIf { authenticated && !guest && !it.imported }?.providerId?.trim().orEmpty()

    private fun publishLocked() {
        val job = sessionJob
        if (job?.isActive != true) {
            // Without an active session the UI gets defaults, so nothing cached shows after stop.
            _state.value = PostsUiState()
            return
        }

        val provider = store.selectedProvider.value
        val authenticated = sessionManager.isAuthenticated() &&
            !sessionManager.isGuest() &&
            provider != null &&
            !provider.imported
        // Same rule as providerIdFor, repeated because the provider's name is needed too.
        val providerId = if (authenticated) provider.providerId.trim() else ""
        val entry = providerId.takeIf { it.isNotEmpty() }?.let(entries::get)
        _state.value = PostsUiState(
            visible = authenticated,
            providerName = provider?.name?.trim().orEmpty(),
            posts = entry?.posts.orEmpty(),
            readIds = entry?.readIds.orEmpty(),
            pending = providerId.isNotEmpty() && providerId in pending,
            readingId = readingId,
        )
    }
}
