/*
 * Implements the settings repository by handing each call to one of three stores: general app
 * settings, domain routing rules kept as separate direct, proxy and block lists, and app package
 * lists keyed by a mode string. It keeps no state of its own.
 */
package su.torvilia.app.data.repository

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.StateFlow
import su.torvilia.app.data.settings.AppRoutingStore
import su.torvilia.app.data.settings.RoutingStore
import su.torvilia.app.data.settings.SettingsStore
import su.torvilia.app.domain.model.AppSettings
import su.torvilia.app.domain.repository.SettingsRepository

@Singleton
class SettingsRepositoryImpl @Inject constructor(
    private val store: SettingsStore,
    private val routingStore: RoutingStore,
    private val appRoutingStore: AppRoutingStore,
) : SettingsRepository {

    /**
     * Assigned once at construction, so collectors observe the settings store's own flow object.
     */
    override val state: StateFlow<AppSettings> = store.state

    override fun get(): AppSettings = store.get()

    override fun update(transform: (AppSettings) -> AppSettings) = store.update(transform)

    override fun updateLocale(locale: String) = store.updateLocale(locale)

    override fun getDirectRules(): List<String> = routingStore.getDirect()

    override fun saveDirectRules(rules: List<String>) = routingStore.setDirect(rules)

    override fun getProxyRules(): List<String> = routingStore.getProxy()

    override fun saveProxyRules(rules: List<String>) = routingStore.setProxy(rules)

    override fun getBlockRules(): List<String> = routingStore.getBlock()

    override fun saveBlockRules(rules: List<String>) = routingStore.setBlock(rules)

    /**
     * The mode string is passed through as given, with no check here.
     */
    override fun getAppPackages(mode: String): List<String> = appRoutingStore.get(mode)

    override fun saveAppPackages(mode: String, packages: List<String>) = appRoutingStore.set(mode, packages)
}
