/*
 * Declares the settings store: a StateFlow of AppSettings with get and update, separate block,
 * direct and proxy rule lists, and app package lists keyed by mode.
 */
package su.torvilia.app.domain.repository

import kotlinx.coroutines.flow.StateFlow
import su.torvilia.app.domain.model.AppSettings

interface SettingsRepository {
    val state: StateFlow<AppSettings>
    fun get(): AppSettings
    /**
     * update takes a function from the current settings to the new settings, not a replacement
     * value.
     */
    fun update(transform: (AppSettings) -> AppSettings)
    fun getBlockRules(): List<String>
    fun getDirectRules(): List<String>
    fun getProxyRules(): List<String>
    fun saveBlockRules(rules: List<String>)
    fun saveDirectRules(rules: List<String>)
    fun saveProxyRules(rules: List<String>)
    /**
     * mode picks which package list is read, and saveAppPackages takes the same mode key.
     */
    fun getAppPackages(mode: String): List<String>
    fun saveAppPackages(mode: String, packages: List<String>)
    fun updateLocale(locale: String)
}
