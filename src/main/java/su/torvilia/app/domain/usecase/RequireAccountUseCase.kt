/*
 * Gates actions that need an account: returns true when the repository reports authentication,
 * otherwise emits AppEvent.RequireAccount on the event bus and returns false.
 */
package su.torvilia.app.domain.usecase

import su.torvilia.app.core.AppEvent
import su.torvilia.app.core.AppEventBus
import su.torvilia.app.domain.repository.AuthRepository
import javax.inject.Inject

class RequireAccountUseCase @Inject constructor(
    private val repository: AuthRepository,
    private val eventBus: AppEventBus
) {
    operator fun invoke(): Boolean {
        if (repository.isAuthenticated()) return true
        eventBus.emit(AppEvent.RequireAccount)
        return false
    }
}
