/*
 * Keeps the package lists for the two per-app routing modes, each in its own encrypted file. Both
 * `get` and `set` first map the mode string to a file name, and every read and write of either
 * file runs under one lock. A mode with no file reads as an empty list, and a write to it is
 * dropped.
 */
package su.torvilia.app.data.settings

import java.util.concurrent.locks.ReentrantLock
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.concurrent.withLock
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import su.torvilia.app.data.storage.EncryptedStorage

@Singleton
class AppRoutingStore @Inject constructor(
    private val storage: EncryptedStorage,
) {
  private val lock = ReentrantLock()
  private val json = storage.json
  private val serializer = ListSerializer(String.serializer())

  fun get(mode: String): List<String> {
    // Any mode other than "bypass" or "only" returns empty without touching storage. That includes
    // "off", which SettingsStore also accepts.
    val fileName = fileFor(mode) ?: return emptyList()
    return getPackages(fileName)
  }

  fun set(mode: String, packages: List<String>) {
    val fileName = fileFor(mode) ?: return
    setPackages(fileName, packages)
  }

  private fun getPackages(fileName: String): List<String> {
    return lock.withLock {
      val raw = storage.readString(fileName) ?: return emptyList()
      // A payload that fails to decode yields an empty list and is left on disk until the next
      // `set` overwrites it.
      runCatching { json.decodeFromString(serializer, raw) }.getOrDefault(emptyList())
    }
  }

  private fun setPackages(fileName: String, packages: List<String>) =
      lock.withLock {
        // Entries are trimmed, blanks are dropped and first occurrences are kept, so [" a ", "",
        // "a", "b"] is stored as ["a", "b"].
        val normalized =
            packages
                .map { it.trim() }
                .filter { it.isNotEmpty() }
                .distinct()
        val payload = json.encodeToString(serializer, normalized)
        storage.writeString(fileName, payload)
      }

  private fun fileFor(mode: String): String? {
    // Matching is exact and case-sensitive, so "Only" or " bypass" maps to no file.
    return when (mode) {
      "bypass" -> BYPASS_FILE_NAME
      "only" -> ONLY_FILE_NAME
      else -> null
    }
  }

  companion object {
    private const val BYPASS_FILE_NAME = "app_routing_bypass.enc"
    private const val ONLY_FILE_NAME = "app_routing_only.enc"
  }
}
