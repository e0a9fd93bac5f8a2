package su.torvilia.app.data.session

import javax.inject.Inject
import javax.inject.Singleton
import su.torvilia.app.data.storage.EncryptedStorage

/**
 * Encrypted persistence for [Session] as JSON via [EncryptedStorage].
 * Operations are synchronous.
 */
@Singleton
class SessionStore @Inject constructor(
    private val storage: EncryptedStorage,
) {
    /** Persisted session, or a logged-out [Session] when nothing is stored or it cannot be decoded. */
    fun load(): Session {
        // A null read means nothing was stored yet.
        val raw = storage.readString(FILE_NAME) ?: return Session()
        // Corrupt or incompatible data yields a logged-out session instead of throwing.
        return runCatching { storage.json.decodeFromString(Session.serializer(), raw) }
            .getOrElse { Session() }
    }

    fun save(session: Session) {
        storage.writeString(FILE_NAME, storage.json.encodeToString(Session.serializer(), session))
    }

    fun remove() {
        storage.remove(FILE_NAME)
    }

    companion object {
        /**
         * Renaming this file leaves previously stored sessions unread.
         */
        private const val FILE_NAME = "session.enc"
    }
}
