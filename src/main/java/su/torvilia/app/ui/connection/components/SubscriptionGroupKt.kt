package su.torvilia.app.ui.connection.components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerDefaults
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import kotlinx.coroutines.launch
import su.torvilia.app.domain.model.PingState
import su.torvilia.app.domain.model.PingType
import su.torvilia.app.domain.model.ServerProfile

// Ping dropdown menu items and the server slide pager that shows a server row
// and its ping actions.

// Dismiss handler of the ping menu: collapses it.
private fun pingMenuDismiss(state: MutableState<Boolean>) {
    setPingMenuExpanded(state, false)
}

@Composable
internal fun ColumnScope.pingMenuItems(
    onPing: (PingType) -> Unit,
    state: MutableState<Boolean>
) {
    // The menu collapses before onPing is called.
    DropdownMenuItem(
        text = {
            Text("ICMP")
        },
        onClick = {
            pingMenuDismiss(state)
            onPing(PingType.ICMP)
        }
    )

    DropdownMenuItem(
        text = {
            Text("TCP")
        },
        onClick = {
            pingMenuDismiss(state)
            onPing(PingType.TCP)
        }
    )

    DropdownMenuItem(
        text = {
            Text("HTTP")
        },
        onClick = {
            pingMenuDismiss(state)
            onPing(PingType.HTTP)
        }
    )
}

@Composable
private fun ServerSlide(
    profile: ServerProfile,
    selected: Boolean,
    active: Boolean,
    load: Double?,
    pingState: PingState,
    enabled: Boolean,
    opened: Boolean,
    onOpened: () -> Unit,
    onClosed: () -> Unit,
    onClick: () -> Unit,
    onDoubleClick: () -> Unit,
    onPing: (PingType) -> Unit
) {
    // Two real pages, the server row and the ping actions. Any other index from realPage renders
    // nothing.
    val realPages = 2
    val virtualPages = virtualPageCount(realCount = realPages)
    val pagerState = rememberPagerState(
        initialPage = 1,
        pageCount = { serverSlidePageCount(virtualPages) }
    )
    // The pager's own scrolling is off, so this fling is passed to serverSlideGesture.
    val flingBehavior = PagerDefaults.flingBehavior(state = pagerState)
    val scope = rememberCoroutineScope()

    // Keyed on the pager and page count, so later changes to onOpened or onClosed do not restart
    // this collection.
    LaunchedEffect(pagerState, virtualPages) {
        // snapshotFlow emits only when the page or scroll flag changes, so the collector sees each
        // settle or start of a scroll once.
        snapshotFlow { pagerState.currentPage to pagerState.isScrollInProgress }
            .collect(
                ServerSlideCollector(
                    pagerState = pagerState,
                    virtualPageCount = virtualPages,
                    onClosed = onClosed,
                    onOpened = onOpened
                )
            )
    }

    LaunchedEffect(opened) {
        // When the slide is reported closed but the pager rests off page 1, it animates back to
        // page 1, its starting page. If opened changes again, this effect restarts and the running
        // animation is cancelled.
        if (!opened && pagerState.currentPage != 1) {
            pagerState.animateScrollToPage(page = 1)
        }
    }

    // Swiping is handled by serverSlideGesture, so the pager's own scrolling is off.
    HorizontalPager(
        state = pagerState,
        modifier = Modifier
            .fillMaxWidth()
            .serverSlideGesture(
                enabled = enabled,
                pagerState = pagerState,
                flingBehavior = flingBehavior
            ),
        beyondViewportPageCount = 1,
        verticalAlignment = Alignment.CenterVertically,
        userScrollEnabled = false
    ) { virtualPage ->
        when (realPage(virtualPage = virtualPage, realCount = realPages)) {
            0 -> ServerRow(
                profile = profile,
                selected = selected,
                active = active,
                load = load,
                state = pingState,
                enabled = enabled,
                onClick = onClick,
                onDoubleClick = onDoubleClick
            )
            1 -> ServerPingActions(
                enabled = enabled,
                onPing = { pingType ->
                    scope.launch {
                        serverSlidePing(
                            pagerState = pagerState,
                            onPing = onPing,
                            pingType = pingType
                        )
                    }
                }
            )
            else -> {}
        }
    }
}
