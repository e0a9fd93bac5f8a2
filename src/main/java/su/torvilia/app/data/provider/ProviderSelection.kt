/*
 * Keeps the connection store's provider and server selection in step with saved settings, and also
 * saves which subscription groups are collapsed for each provider. Each method takes the provider
 * id from the store's selected provider, trimmed, and treats a blank id as no provider. Settings
 * are read through GetSettingsUseCase and written through UpdateSettingsUseCase as a copy of the
 * current settings, so untouched fields are kept. The restore methods move saved indexes into the
 * store, while persistSelection and the methods that end with it move the store's index back into
 * settings.
 */
package su.torvilia.app.data.provider

import javax.inject.Inject
import su.torvilia.app.data.connection.ConnectionStore
import su.torvilia.app.domain.model.AppSettings
import su.torvilia.app.domain.model.Provider
import su.torvilia.app.domain.model.ServerProfile
import su.torvilia.app.domain.usecase.GetSettingsUseCase
import su.torvilia.app.domain.usecase.UpdateSettingsUseCase

class ProviderSelection @Inject constructor(
    private val store: ConnectionStore,
    private val getSettingsUseCase: GetSettingsUseCase,
    private val updateSettingsUseCase: UpdateSettingsUseCase
) {

    fun selectedProvider(): Provider? {
        val settings = getSettingsUseCase.invoke()
        // The store's live selection wins, and the saved provider_id is used only when the store
        // has no selected provider. The lookup compares this trimmed id with each provider's id
        // exactly.
        val providerId = store.selectedProvider.value?.providerId
            ?.trim()
            ?: settings.provider_id.trim()
        if (providerId.isEmpty()) return null
        return store.providers.value.firstOrNull { it.providerId == providerId }
    }

    fun restoreSelectionFromSettings() {
        store.setSelectedIndex(getSettingsUseCase.invoke().selectedIndex)
    }

    fun restoreSelectedIndexForCurrentProvider() {
        val providerId = store.selectedProvider.value?.providerId
            ?.trim()
            .orEmpty()
        if (providerId.isEmpty()) return
        val settings = getSettingsUseCase.invoke()
        // The per-provider entry comes first. Without one, the single saved index is reused only
        // if it was saved for this same provider: saved provider "a" with index 4 gives 4 for "a"
        // and -1 for "b".
        val storedIndex = settings.selectedIndexByProvider[providerId]
            ?: run {
                val current = settings.selectedIndex
                if (settings.provider_id.trim() == providerId) current else -1
            }
        store.setSelectedIndex(storedIndex)
    }

    fun persistSelection() {
        val providerId = store.selectedProvider.value?.providerId
            ?.trim()
            .orEmpty()
        val selected = store.selectedIndex.value
        updateSettingsUseCase.invoke { current ->
            val nextMap = current.selectedIndexByProvider.toMutableMap()
            // A blank provider still overwrites the global index and provider_id but leaves the
            // per-provider map unchanged.
            if (providerId.isNotEmpty()) {
                nextMap[providerId] = selected
            }
            current.copy(
                selectedIndex = selected,
                provider_id = providerId,
                selectedIndexByProvider = nextMap
            )
        }
    }

    /**
     * Ensures a valid selection and persists it.
     */
    fun reconcileSelectedIndex() {
        val servers = store.servers()
        // Example: with server indexes 3 and 5, a selection of 7 moves to 3, while a selection of
        // 5 is kept.
        if (servers.isEmpty()) {
            store.setSelectedIndex(-1)
        } else if (servers.none { it.index == store.selectedIndex.value }) {
            store.setSelectedIndex(servers.first().index)
        }
        persistSelection()
    }

    fun clearSelectedProviderData() {
        store.setSelectedProvider(null)
        store.clearAllNodeLoads()
        store.setSubscriptions(emptyList())
        store.setSelectedIndex(-1)
        // This runs after the provider is cleared, so settings get an empty provider_id and index
        // -1, while earlier per-provider indexes stay.
        persistSelection()
    }

    fun isSubscriptionCollapsed(source: String): Boolean {
        val providerId = store.selectedProvider.value?.providerId
            ?.trim()
            .orEmpty()
        val sourceName = source.trim()
        if (providerId.isEmpty() || sourceName.isEmpty()) return false
        return getSettingsUseCase.invoke().collapsedSubscriptionsByProvider[providerId].orEmpty().contains(sourceName)
    }

    fun setSubscriptionCollapsed(source: String, collapsed: Boolean) {
        val providerId = store.selectedProvider.value?.providerId
            ?.trim()
            .orEmpty()
        val sourceName = source.trim()
        if (providerId.isEmpty() || sourceName.isEmpty()) return
        updateSettingsUseCase.invoke { current ->
            val nextMap = current.collapsedSubscriptionsByProvider.toMutableMap()
            val next = nextMap[providerId].orEmpty().toMutableList()
            if (collapsed) {
                // The list holds each source name once, and an emptied list removes the provider's
                // key entirely.
                if (!next.contains(sourceName)) next.add(sourceName)
            } else {
                next.removeAll { it == sourceName }
            }
            if (next.isEmpty()) {
                nextMap.remove(providerId)
            } else {
                nextMap[providerId] = next
            }
            current.copy(collapsedSubscriptionsByProvider = nextMap)
        }
    }

    fun toggleSubscriptionCollapsed(source: String) {
        // Settings are read and then written in two separate calls.
        setSubscriptionCollapsed(source, !isSubscriptionCollapsed(source))
    }
}
