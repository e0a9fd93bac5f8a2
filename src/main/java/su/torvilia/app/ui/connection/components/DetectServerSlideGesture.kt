/*
 * Tracks one pointer and turns its horizontal movement into pager scrolling. Each delta is negated
 * and queued in an unlimited channel. A coroutine launched on the same scope drains the channel
 * inside one pager scroll. When the pointer lifts, leaves the event or the gesture is abandoned,
 * the finally block stores the release velocity in a shared FloatRef and then closes the channel.
 * The consumer reads that velocity only after it sees the channel closed, so this order must hold.
 */
package su.torvilia.app.ui.connection.components

import androidx.compose.foundation.gestures.TargetedFlingBehavior
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.pager.PagerState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.util.VelocityTracker
import kotlin.jvm.internal.Ref.FloatRef
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

/**
 * Follows the first pointer down; once it moves mainly horizontally past [trigger],
 * its horizontal deltas scroll the pager, otherwise the gesture ends.
 */
internal suspend fun AwaitPointerEventScope.detectServerSlideGesture(
    trigger: Float,
    coroutineScope: CoroutineScope,
    pagerState: PagerState,
    flingBehavior: TargetedFlingBehavior,
) {
    val initialDown = awaitFirstDown(requireUnconsumed = false)

    val velocityTracker = VelocityTracker()
    velocityTracker.addPosition(
        timeMillis = initialDown.uptimeMillis,
        position = initialDown.position,
    )

    val pointer = initialDown.id
    var currentPosition = initialDown.position
    // Unlimited capacity means trySend never fails for lack of room while the scroll coroutine
    // lags behind. It fails only after close.
    val moves = Channel<Float>(capacity = Channel.UNLIMITED)
    var scrollStarted = false

    // Shared with the scroll coroutine. It is written once, in the finally block, before the
    // channel is closed.
    val velocity = FloatRef()

    try {
        while (true) {
            val event = awaitPointerEvent()
            // Only changes for the first pointer count. Other fingers are ignored, and a missing
            // pointer ends the gesture.
            val dragEvent = event.changes.firstOrNull { it.id == pointer }

            if (dragEvent?.pressed == true) {
                velocityTracker.addPosition(
                    timeMillis = dragEvent.uptimeMillis,
                    position = dragEvent.position,
                )
                // The delta is taken from the previous event, while the trigger test below uses
                // the total displacement from the initial down.
                val delta = dragEvent.position.x - currentPosition.x
                currentPosition = dragEvent.position
                when (scrollStarted) {
                    true -> {
                        dragEvent.consume()
                        // Negated so that dragging left yields a positive scroll amount.
                        moves.trySend(-delta)
                    }
                    else -> {
                        val position = dragEvent.position - initialDown.position
                        val dx = abs(position.x)
                        val dy = abs(position.y)

                        // Below the trigger on both axes nothing is consumed and the loop keeps
                        // waiting.
                        if (dx > trigger || dy > trigger) {
                            // The movement must be mainly horizontal. With trigger 10, dx 31 and
                            // dy 10 start scrolling (31 > 30), while dx 30 and dy 10 abandon the
                            // gesture.
                            if (dx > dy * 3) {
                                coroutineScope.launch {
                                    pagerState.scrollWithMoves(
                                        moves = moves,
                                        flingBehavior = flingBehavior,
                                        velocity = velocity,
                                    )
                                }
                                // The flag keeps the scroll coroutine from being launched more
                                // than once. Movement made before the trigger is never sent, only
                                // this event's delta.
                                scrollStarted = true
                                dragEvent.consume()
                                moves.trySend(-delta)
                            } else {
                                break
                            }
                        }
                    }
                }
            } else if (dragEvent != null) {
                // The pointer was released. Its final position feeds the velocity, and if
                // scrolling has started, the last movement is sent too.
                velocityTracker.addPosition(
                    timeMillis = dragEvent.uptimeMillis,
                    position = dragEvent.position,
                )
                if (scrollStarted) {
                    val delta = dragEvent.position.x - currentPosition.x
                    moves.trySend(-delta)
                    dragEvent.consume()
                }
                break
            } else {
                break
            }
        }
    } finally {
        // Negated like the deltas. This also runs on cancellation, so the consumer always finds a
        // velocity before the close.
        velocity.element = -velocityTracker.calculateVelocity().x
        // Closing ends the receive loop in flingOnMoves, which then flings.
        moves.close()
    }
}
