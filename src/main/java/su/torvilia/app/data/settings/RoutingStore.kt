/*
 * Stores the direct, proxy and block rule lists as JSON string arrays, each in its own encrypted
 * file. The public getters and setters are thin wrappers that pass a fixed file name to one shared
 * read path and one shared write path. Both paths run under a single lock.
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
class RoutingStore @Inject constructor(
    private val storage: EncryptedStorage,
) {
  /**
   * One lock covers all three files, so writing one list also blocks reads of the other two.
   */
  private val lock = ReentrantLock()
  private val json = storage.json
  private val serializer = ListSerializer(String.serializer())

  fun getDirect(): List<String> = getRules(DIRECT_FILE_NAME)

  fun setDirect(rules: List<String>) {
    setRules(DIRECT_FILE_NAME, rules)
  }

  fun getProxy(): List<String> = getRules(PROXY_FILE_NAME)

  fun setProxy(rules: List<String>) {
    setRules(PROXY_FILE_NAME, rules)
  }

  fun getBlock(): List<String> = getRules(BLOCK_FILE_NAME)

  fun setBlock(rules: List<String>) {
    setRules(BLOCK_FILE_NAME, rules)
  }

  private fun getRules(fileName: String): List<String> {
    return lock.withLock {
      // A missing file and an undecodable payload both come back as an empty list. The caller
      // cannot tell these apart from a stored empty list.
      val raw = storage.readString(fileName) ?: return emptyList()
      runCatching { json.decodeFromString(serializer, raw) }.getOrDefault(emptyList())
    }
  }

  private fun setRules(fileName: String, rules: List<String>) =
      lock.withLock {
        // Unlike AppRoutingStore, duplicates are kept. Order is preserved and only trimmed blank
        // entries are removed, so [" x ", " ", "x"] becomes ["x", "x"].
        val normalized = rules.map { it.trim() }.filter { it.isNotEmpty() }
        val payload = json.encodeToString(serializer, normalized)
        storage.writeString(fileName, payload)
      }

  companion object {
    private const val DIRECT_FILE_NAME = "routing_direct.enc"
    private const val PROXY_FILE_NAME = "routing_proxy.enc"
    private const val BLOCK_FILE_NAME = "routing_block.enc"
  }
}
