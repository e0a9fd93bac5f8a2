package su.torvilia.app.data.session

import java.util.concurrent.locks.ReentrantLock
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.concurrent.withLock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import su.torvilia.app.core.AppEvent
import su.torvilia.app.core.AppEventBus
import su.torvilia.app.core.AppLogger

/**
 * Owner of session state, its persistence, the fresh-login flag and logout/unauthorized
 * handling. Reactive observers read the [authenticated]/[isGuest] StateFlows.
 * State is guarded by a [java.util.concurrent.locks.ReentrantLock].
 */
@Singleton
class SessionManager @Inject constructor(
    private val sessionStore: SessionStore,
    private val eventBus: AppEventBus,
    private val logger: AppLogger,
    private val scope: CoroutineScope,
) {
    private val lock = ReentrantLock()

    /**
     * guest() requires an empty token, so a stored guest session that still had a token would
     * otherwise count as neither guest nor authenticated.
     */
    private var session: Session = sessionStore.load().let { loaded ->
        // A persisted guest session keeps only the guest flag.
        if (loaded.guest) Session(guest = true) else loaded
    }

    private var freshLogin = false
    private val cleanupHooks = mutableListOf<suspend () -> Unit>()

    private val _authenticated = MutableStateFlow(Companion.authenticated(session))
    val authenticated: StateFlow<Boolean> = _authenticated.asStateFlow()

    private val _isGuest = MutableStateFlow(Companion.guest(session))
    val isGuest: StateFlow<Boolean> = _isGuest.asStateFlow()

    /** Raised by [handleUnauthorized]; collected to clear the session as expired. */
    private val unauthorizedSignal = MutableSharedFlow<Unit>(
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )

    init {
        // Every unauthorized signal clears the session and reports it as expired.
        scope.launch { unauthorizedSignal.collect { clearSession(emitExpired = true) } }
    }

    /** Registers a hook that runs when the session is cleared. */
    fun registerCleanupHook(hook: suspend () -> Unit) {
        lock.withLock { cleanupHooks += hook }
    }

    /** Cached synchronous flags (no disk I/O). */
    fun isAuthenticated(): Boolean = lock.withLock { Companion.authenticated(session) }

    fun isGuest(): Boolean = lock.withLock { Companion.guest(session) }

    fun hasSession(): Boolean =
        lock.withLock { Companion.authenticated(session) || Companion.guest(session) }

    fun email(): String = lock.withLock { session.email }

    fun token(): String = lock.withLock { session.token }

    // region Fresh login flag (one-shot)

    /** Marks that a login has just happened. */
    fun markFreshLogin() = lock.withLock { freshLogin = true }

    /**
     * Returns whether a fresh login was marked, then clears the flag.
     * Requires an authenticated session.
     */
    fun consumeFreshLogin(): Boolean = lock.withLock {
        // When unauthenticated, the flag is left set rather than cleared.
        if (!Companion.authenticated(session)) return false
        val value = freshLogin
        freshLogin = false
        value
    }

    // endregion

    // region Session lifecycle

    fun saveSession(email: String, token: String) {
        val newSession = Session(email = email, token = token)
        lock.withLock {
            session = newSession
            sessionStore.save(newSession)
            publish(newSession)
        }
    }

    fun loginAsGuest() {
        logger.info("auth", "login_guest")
        val newSession = Session(guest = true)
        lock.withLock {
            session = newSession
            sessionStore.save(newSession)
            publish(newSession)
        }
    }

    /** Signals that the current session is no longer authorized. */
    fun handleUnauthorized() {
        // tryEmit never suspends, so this works from non-suspend callers; with one buffer slot and
        // DROP_OLDEST, a burst of signals before the collector runs collapses into one clear.
        unauthorizedSignal.tryEmit(Unit)
    }

    /** Clears the session without reporting it as expired. */
    suspend fun logout() {
        clearSession(emitExpired = false)
    }

    /**
     * The collector calls this one signal at a time, so after the first expiry the session is
     * already unauthenticated and later signals return early without logging or emitting again.
     */
    private suspend fun clearSession(emitExpired: Boolean) {
        val wasAuthenticated = isAuthenticated()
        // Guest and logged-out sessions are left untouched by an unauthorized signal; only the
        // fresh-login flag is reset.
        if (emitExpired && !wasAuthenticated) {
            lock.withLock { freshLogin = false }
            return
        }
        if (emitExpired) {
            logger.warn("auth", "session_expired")
        } else {
            logger.info("auth", "logout")
        }

        // Hooks are copied under the lock and run outside it, since they suspend and could
        // re-enter this lock; one failing hook is logged and the rest still run.
        val hooks = lock.withLock { cleanupHooks.toList() }
        for (hook in hooks) {
            runCatching { hook() }
                .onFailure { logger.error("auth", "cleanup_failed", it.message ?: "") }
        }

        lock.withLock {
            freshLogin = false
            session = Session()
            sessionStore.remove()
            // Observers see the logged-out state only after the store is cleared.
            publish(Session())
        }

        if (emitExpired) {
            // Listeners get SessionExpired only after the hooks have run and the session is gone.
            eventBus.emit(AppEvent.SessionExpired)
        }
    }

    // endregion

    private fun publish(newSession: Session) {
        _authenticated.value = Companion.authenticated(newSession)
        _isGuest.value = Companion.guest(newSession)
    }

    companion object {
        private fun authenticated(session: Session): Boolean =
            !session.guest && session.email.isNotEmpty() && session.token.isNotEmpty()

        private fun guest(session: Session): Boolean =
            session.guest && session.token.isEmpty()
    }
}
