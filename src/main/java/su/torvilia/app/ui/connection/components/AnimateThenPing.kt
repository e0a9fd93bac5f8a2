/*
 * Scrolls the pager to page 1 with animation, and only once that scroll has finished reports a
 * ping of the given type.
 */
package su.torvilia.app.ui.connection.components

import androidx.compose.foundation.pager.PagerState
import su.torvilia.app.domain.model.PingType

internal suspend fun animateThenPing(
    pagerState: PagerState,
    onPing: (PingType) -> Unit,
    type: PingType,
) {
    pagerState.animateScrollToPage(1)
    onPing(type)
}
