/*
 * Applies each queued delta in order until the channel is closed. It then flings with the velocity
 * that the sender stored before closing.
 */
package su.torvilia.app.ui.connection.components

import androidx.compose.foundation.gestures.ScrollScope
import androidx.compose.foundation.gestures.TargetedFlingBehavior
import kotlin.jvm.internal.Ref.FloatRef
import kotlinx.coroutines.channels.Channel

internal suspend fun ScrollScope.flingOnMoves(
    moves: Channel<Float>,
    flingBehavior: TargetedFlingBehavior,
    velocity: FloatRef,
) {
    // getOrNull gives null once the channel is closed, which ends the loop.
    var move = moves.receiveCatching().getOrNull()

    while (move != null) {
        scrollBy(move)
        move = moves.receiveCatching().getOrNull()
    }

    with(flingBehavior) {
        performFling(velocity.element)
    }
}
