/*
 * Supplies a device identifier that is generated once, kept in encrypted storage and cached in
 * memory. A lock guards the cache so concurrent first calls agree on one value.
 */
package su.torvilia.app.data.storage

import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.locks.ReentrantLock
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.concurrent.withLock

@Singleton
class HwidProvider @Inject constructor(
    private val storage: EncryptedStorage,
) {
    private val lock = ReentrantLock()
    private var cached: String? = null

    fun getHwid(): String = lock.withLock {
        cached?.let { return it }
        val existing = storage.readString(HWID_FILE)?.trim()
        // A missing, unreadable or wrong-length stored value is replaced by a freshly generated
        // one, which is then written back.
        if (existing != null && existing.length == HWID_LENGTH) {
            cached = existing
            return existing
        }
        val hwid = generate()
        storage.writeString(HWID_FILE, hwid)
        cached = hwid
        return hwid
    }

    private fun generate(): String {
        val uuid = UUID.randomUUID().toString()
        val seed = "xbit:$uuid"
        val digest = MessageDigest.getInstance("SHA-256")
            .digest(seed.toByteArray(Charsets.UTF_8))
        val hex = digest.joinToString("") { "%02x".format(it) }
        // The 32-byte digest gives 64 hex characters; only the first 16 are kept.
        return hex.substring(0, HWID_LENGTH)
    }

    companion object {
        private const val HWID_FILE = "hwid.enc"
        private const val HWID_LENGTH = 16
    }
}
