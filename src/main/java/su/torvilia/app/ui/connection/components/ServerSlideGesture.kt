/*
 * Turns a horizontal drag on the card into a pager fling. Each gesture follows one pointer from
 * its first down until it lifts or drops out of the events. Only if the net horizontal shift
 * reaches trigger is a fling launched, using the finger's velocity negated, inside
 * pagerState.scroll.
 */
package su.torvilia.app.ui.connection.components

import androidx.compose.foundation.gestures.TargetedFlingBehavior
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.pager.PagerState
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.util.VelocityTracker
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlin.math.abs

/**
 * Горизонтальный свайп по карточке сервера: если палец ушёл дальше [trigger],
 * pager листается через [flingBehavior].
 */
internal fun Modifier.serverSlideGesture(
    trigger: Float,
    pagerState: PagerState,
    flingBehavior: TargetedFlingBehavior,
): Modifier = pointerInput(pagerState, trigger) {
    // Gives launch a scope, so the fling runs alongside the loop while the next gesture is
    // awaited.
    coroutineScope {
        awaitEachGesture {
            // requireUnconsumed = false: a down already consumed by children still starts a
            // gesture.
            val down = awaitFirstDown(requireUnconsumed = false)
            val tracker = VelocityTracker()
            tracker.addPosition(down.uptimeMillis, down.position)
            var deltaX = 0f

            while (true) {
                val event = awaitPointerEvent()
                // If this pointer's change is missing, the loop ends with the last deltaX.
                val change = event.changes.firstOrNull { it.id == down.id } ?: break
                tracker.addPosition(change.uptimeMillis, change.position)
                // Net shift from the down point, not path length: 30 px right then 25 px back
                // gives 5.
                deltaX = change.position.x - down.position.x
                if (!change.pressed) break
            }

            // Короткое движение — не свайп
            if (abs(deltaX) < trigger) return@awaitEachGesture

            // Скорость пальца противоположна направлению прокрутки pager'а
            val velocity = -tracker.calculateVelocity().x
            launch {
                pagerState.scroll {
                    with(flingBehavior) { performFling(velocity) }
                }
            }
        }
    }
}
