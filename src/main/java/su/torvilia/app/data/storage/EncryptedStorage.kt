/*
 * Stores named files under the app data directory as AES-GCM blobs sealed with the master key from
 * MasterKeyProvider, through XbitBlobCodec. A write encrypts the data, writes it to a sibling .tmp
 * file and then moves that file over the target. A read decrypts and turns any failure into null.
 * The string methods wrap the byte methods using UTF-8.
 */
package su.torvilia.app.data.storage

import java.io.File
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.serialization.json.Json

@Singleton
class EncryptedStorage @Inject constructor(
    private val storageDirProvider: StorageDirProvider,
    private val masterKeyProvider: MasterKeyProvider,
) {
    /**
     * Shared Json setup for callers: it pretty-prints with a two-space indent, skips unknown keys
     * when decoding and writes default values when encoding.
     */
    val json = Json {
        prettyPrint = true
        prettyPrintIndent = "  "
        ignoreUnknownKeys = true
        encodeDefaults = true
    }

    fun readBytes(name: String): ByteArray? {
        val file = storageDirProvider.dataPath(name)
        if (!file.exists()) return null
        try {
            val masterKey = masterKeyProvider.getMasterKey()
            // Only a StorageFormatException from the header check leads to the deletion below; a
            // failed tag check or a master key error reaches the outer catch and keeps the file.
            try {
                return XbitBlobCodec.decrypt(masterKey, file.readBytes())
            } catch (e: StorageFormatException) {
                // Malformed blob: fall through and drop the file.
            }
        } catch (e: Exception) {
            return null
        }
        remove(name)
        return null
    }

    fun writeBytes(name: String, plaintext: ByteArray) {
        val masterKey = masterKeyProvider.getMasterKey()
        val encrypted = XbitBlobCodec.encrypt(masterKey, plaintext)
        val target = storageDirProvider.dataPath(name)
        target.parentFile?.mkdirs()
        // Writing the full blob to a temporary sibling first means a crash during the write leaves
        // the old target intact.
        val temp = File(target.parentFile, "${target.name}.tmp")
        temp.writeBytes(encrypted)
        try {
            Files.move(
                temp.toPath(),
                target.toPath(),
                StandardCopyOption.REPLACE_EXISTING,
                StandardCopyOption.ATOMIC_MOVE,
            )
        } catch (_: Exception) {
            // Fallback for when the file system refuses an atomic move; this replace may not be
            // atomic.
            Files.move(temp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING)
        }
    }

    fun readString(name: String): String? = readBytes(name)?.toString(Charsets.UTF_8)

    fun writeString(name: String, text: String) {
        writeBytes(name, text.toByteArray(Charsets.UTF_8))
    }

    fun remove(name: String) {
        val file = storageDirProvider.dataPath(name)
        if (file.exists()) file.delete()
    }

    fun exists(name: String): Boolean = storageDirProvider.dataPath(name).exists()
}
