/*
 * Sends AppEvent values to whoever is collecting events at that moment. Nothing is replayed, so an
 * event sent while nobody collects is lost.
 */
package su.torvilia.app.core

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

@Singleton
class AppEventBus @Inject constructor() {
    /**
     * Up to 16 events wait for slow collectors, and past that the oldest is dropped, so tryEmit in
     * emit never suspends the caller.
     */
    private val _events = MutableSharedFlow<AppEvent>(
        replay = 0,
        extraBufferCapacity = 16,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    val events: SharedFlow<AppEvent> = _events.asSharedFlow()

    fun emit(event: AppEvent) {
        _events.tryEmit(event)
    }
}
