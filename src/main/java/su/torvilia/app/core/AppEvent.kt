/*
 * Closed set of app-wide events passed through AppEventBus; only SubscriptionsUpdated and
 * UpdateInfo carry data.
 */
package su.torvilia.app.core

import su.torvilia.app.domain.model.VersionInfo

sealed interface AppEvent {
    data class SubscriptionsUpdated(val providerId: String) : AppEvent
    data object RequireAccount : AppEvent
    data object SessionExpired : AppEvent
    data class UpdateInfo(val info: VersionInfo) : AppEvent
}
