/*
 * Runs flingOnMoves inside a single PagerState.scroll block, so the dragged deltas and the closing
 * fling share one scroll session.
 */
package su.torvilia.app.ui.connection.components

import androidx.compose.foundation.gestures.TargetedFlingBehavior
import androidx.compose.foundation.pager.PagerState
import kotlin.jvm.internal.Ref.FloatRef
import kotlinx.coroutines.channels.Channel

internal suspend fun PagerState.scrollWithMoves(
    moves: Channel<Float>,
    flingBehavior: TargetedFlingBehavior,
    velocity: FloatRef,
) {
    scroll {
        flingOnMoves(moves, flingBehavior, velocity)
    }
}
