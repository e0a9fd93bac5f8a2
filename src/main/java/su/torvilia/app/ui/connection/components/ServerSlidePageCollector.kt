/*
 * Reacts only to settled pages. The extra first and last virtual pages jump without animation to
 * pages 2 and 1. Any other page calls onClosed when realPage(page, 2) is 0, and onOpened
 * otherwise.
 */
package su.torvilia.app.ui.connection.components

import androidx.compose.foundation.pager.PagerState
import kotlinx.coroutines.flow.FlowCollector

internal class ServerSlidePageCollector(
    private val pagerState: PagerState,
    private val virtualCount: Int,
    private val onClosed: () -> Unit,
    private val onOpened: () -> Unit,
) : FlowCollector<Pair<Int, Boolean>> {
    override suspend fun emit(value: Pair<Int, Boolean>) {
        val (page, isScrolling) = value
        if (isScrolling) return
        // The first and last virtual pages wrap around to their real counterparts.
        if (page == 0) {
            pagerState.scrollToPage(2)
            return
        }
        // For example, with virtualCount 4, page 3 jumps to page 1.
        if (page == virtualCount - 1) {
            pagerState.scrollToPage(1)
            return
        }
        if (realPage(page, 2) == 0) onClosed() else onOpened()
    }
}
