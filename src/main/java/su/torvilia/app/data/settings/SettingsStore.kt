/*
 * Holds the app settings in memory as a StateFlow and loads them from one encrypted file when the
 * store is constructed. Each change rewrites the whole object. Both mutators take the lock and
 * then do the same steps in order: build the new value, publish it to the flow, push its locale to
 * LocaleHolder, and persist it. `load` does the same except for persisting. Normalization replaces
 * unrecognised modes, IP preferences and locales with fixed fallbacks and prunes blank or negative
 * map entries.
 */
package su.torvilia.app.data.settings

import java.util.Locale
import java.util.concurrent.locks.ReentrantLock
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.concurrent.withLock
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import su.torvilia.app.core.Constants
import su.torvilia.app.core.LocaleHolder
import su.torvilia.app.data.storage.EncryptedStorage
import su.torvilia.app.domain.model.AppSettings

@Singleton
class SettingsStore @Inject constructor(
    private val storage: EncryptedStorage,
    private val localeHolder: LocaleHolder,
) {
  private val lock = ReentrantLock()
  private val json = storage.json

  /**
   * This must be declared before the init block, because properties initialise in declaration
   * order and `load` writes to it. The defaults are visible only until `load` finishes.
   */
  private val _state = MutableStateFlow(defaultData())
  val state: StateFlow<AppSettings> = _state.asStateFlow()

  init {
    load()
  }

  /**
   * Reads the flow's current value without taking the lock.
   */
  fun get(): AppSettings = _state.value

  /**
   * The flow and LocaleHolder receive the new value before `writeString` runs. If the write
   * throws, memory already holds the change.
   */
  fun update(transform: (AppSettings) -> AppSettings) =
      lock.withLock {
        val updated = normalize(transform(_state.value))
        _state.value = updated
        localeHolder.set(updated.locale)
        saveLocked(updated)
      }

  fun updateLocale(locale: String): Unit =
      lock.withLock {
        // Only the locale is normalised here. An unsupported value keeps the current locale,
        // whereas `normalize` would fall back to "ru".
        val updated = _state.value.copy(locale = normalizeLocale(locale) ?: _state.value.locale)
        _state.value = updated
        localeHolder.set(updated.locale)
        saveLocked(updated)
      }

  private fun load() =
      lock.withLock {
        // An unreadable settings file is dropped so defaults take over
        val raw =
            try {
              storage.readString(FILE_NAME)
            } catch (e: Exception) {
              storage.remove(FILE_NAME)
              null
            }
        // A decode failure leaves the file in place and uses defaults. Only read exceptions remove
        // it.
        val parsed = raw?.let { runCatching { json.decodeFromString<AppSettings>(it) }.getOrNull() }
        val settings = parsed?.let { normalize(it) } ?: defaultData()
        _state.value = settings
        localeHolder.set(settings.locale)
      }

  /**
   * The suffix means the caller holds the lock, and both callers do.
   */
  private fun saveLocked(data: AppSettings) {
    val raw = json.encodeToString(AppSettings.serializer(), data)
    storage.writeString(FILE_NAME, raw)
  }

  /**
   * These defaults are not passed through `normalize`.
   */
  private fun defaultData(): AppSettings =
      AppSettings(
          selectedIndex = -1,
          provider_id = "",
          locale = "ru",
          routingMode = "provider",
          appRoutingMode = "off",
          preferredIp = "ipv4",
          collapsedSubscriptionsByProvider = emptyMap(),
          selectedIndexByProvider = emptyMap(),
          true,
      )

  private fun normalize(data: AppSettings): AppSettings {
    // Anything below -1 collapses to -1, so -5 becomes -1 and 3 stays 3.
    val selectedIndex = if (data.selectedIndex >= -1) data.selectedIndex else -1
    val routingMode = normalizeRoutingMode(data.routingMode)
    val appRoutingMode = normalizeAppRoutingMode(data.appRoutingMode)
    val preferredIp = normalizePreferredIp(data.preferredIp)
    val locale = normalizeLocale(data.locale) ?: "ru"

    // When two keys trim to the same string, the later entry wins. For example, {" p1 ": [" a",
    // "a", ""], "": ["x"]} becomes {"p1": ["a"]}.
    val collapsed =
        data.collapsedSubscriptionsByProvider
            .mapKeys { it.key.trim() }
            .mapValues { (_, value) ->
              value.map { it.trim() }.filter { it.isNotEmpty() }.distinct()
            }
            .filter { (key, value) -> key.isNotEmpty() && value.isNotEmpty() }

    // Entries with negative values are dropped, so -1 survives in `selectedIndex` but not per
    // provider.
    val selectedByProvider =
        data.selectedIndexByProvider
            .mapKeys { it.key.trim() }
            .filter { (key, value) -> key.isNotEmpty() && value >= 0 }

    return data.copy(
        selectedIndex = selectedIndex,
        provider_id = data.provider_id.trim(),
        locale = locale,
        routingMode = routingMode,
        appRoutingMode = appRoutingMode,
        preferredIp = preferredIp,
        collapsedSubscriptionsByProvider = collapsed,
        selectedIndexByProvider = selectedByProvider,
    )
  }

  private fun normalizeRoutingMode(mode: String): String =
      when (mode) {
        "provider", "disabled", "custom_proxy", "custom_direct" -> mode
        "custom" -> "custom_direct"
        else -> "provider"
      }

  private fun normalizeAppRoutingMode(mode: String): String =
      when (mode) {
        "bypass", "only", "off" -> mode
        else -> "off"
      }

  private fun normalizePreferredIp(preferredIp: String): String {
    // Input is trimmed before matching, so " ipv6 " is stored as "ipv6".
    return when (preferredIp.trim()) {
      "ipv4", "ipv6", "auto" -> preferredIp.trim()
      else -> "ipv4"
    }
  }

  private fun normalizeLocale(locale: String): String? {
    // `Locale.ROOT` keeps lowercasing independent of the device locale. Null lets each caller
    // choose its own fallback.
    val normalized = locale.trim().lowercase(Locale.ROOT)
    return if (normalized in Constants.SUPPORTED_LANGS) normalized else null
  }

  companion object {
    private const val FILE_NAME = "settings.enc"
  }
}
