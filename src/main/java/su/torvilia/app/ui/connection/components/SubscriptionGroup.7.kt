package su.torvilia.app.ui.connection.components

import androidx.compose.foundation.gestures.TargetedFlingBehavior
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.coroutineScope
import su.torvilia.app.domain.model.PingType
import su.torvilia.app.ui.i18n.t
import su.torvilia.app.ui.theme.XbitColors
import su.torvilia.app.ui.theme.mediumStyle

private val ServerSlideButtonHeight = 40.dp
private val ServerSlideButtonGap = 4.dp
private val ServerSlideButtonFontSize = 12.sp
@Composable
private fun ServerPingActions(
    enabled: Boolean,
    onPing: (PingType) -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(ServerSlideButtonGap),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        ServerPingActionButton(
            text = t("connection.ping_icmp_menu"),
            enabled = enabled,
            onClick = { onPing(PingType.ICMP) },
            modifier = Modifier.weight(1f),
        )
        ServerPingActionButton(
            text = t("connection.ping_tcp_menu"),
            enabled = enabled,
            onClick = { onPing(PingType.TCP) },
            modifier = Modifier.weight(1f),
        )
        ServerPingActionButton(
            text = t("connection.ping_http_menu"),
            enabled = enabled,
            onClick = { onPing(PingType.HTTP) },
            modifier = Modifier.weight(1f),
        )
    }
}

@Composable
private fun ServerPingActionButton(
    text: String,
    enabled: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Surface(
        onClick = onClick,
        enabled = enabled,
        modifier = modifier
            .height(ServerSlideButtonHeight)
            .alpha(if (enabled) 1f else 0.5f),
        shape = RoundedCornerShape(8.dp),
        color = XbitColors.surface2,
    ) {
        Box(contentAlignment = Alignment.Center) {
            Text(
                text = text,
                style = mediumStyle(
                    size = ServerSlideButtonFontSize,
                    color = XbitColors.text,
                ),
                textAlign = TextAlign.Center,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

private fun Modifier.serverSlideGesture(
    enabled: Boolean,
    pagerState: PagerState,
    flingBehavior: TargetedFlingBehavior,
): Modifier {
    // When disabled, no pointer handler is installed, so touches reach the pager unchanged.
    if (!enabled) return this
    // Keying on both values restarts the handler when the pager state or fling behaviour changes.
    return pointerInput(pagerState, flingBehavior) {
        // A swipe only counts once it travels three times the touch slop.
        val swipeTriggerPx = viewConfiguration.touchSlop * 3f
        // The gesture block gets a scope it can launch into, and this call waits for those
        // children.
        coroutineScope {
            serverSlideGestureBlock(
                scope = this,
                swipeTriggerPx = swipeTriggerPx,
                pagerState = pagerState,
                flingBehavior = flingBehavior,
            )
        }
    }
}

// Maps a pager page, including the wrap-around pages at both ends, to an index in the real list.
private fun realPage(
    virtualPage: Int,
    realCount: Int,
): Int = when (virtualPage) {
    // Virtual page 0 is the wrap-around copy before the first item, so it shows the last real
    // item. This branch is checked before the end branch.
    0 -> realCount - 1
    // The last virtual page is the wrap-around copy after the last item, so it shows index 0. Any
    // other page is shifted down by one; for example, virtual page 2 maps to index 1.
    virtualPageCount(realCount) - 1 -> 0
    else -> virtualPage - 1
}
