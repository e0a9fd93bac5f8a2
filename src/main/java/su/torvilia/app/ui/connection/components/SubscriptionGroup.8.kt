package su.torvilia.app.ui.connection.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocalFireDepartment
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalViewConfiguration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import su.torvilia.app.domain.model.PingState
import su.torvilia.app.domain.model.ServerProfile
import su.torvilia.app.ui.i18n.t
import su.torvilia.app.ui.theme.XbitColors
import su.torvilia.app.ui.theme.XbitShapes
import su.torvilia.app.ui.theme.mediumStyle

// One server entry: a tap selects it, a second tap within the double-tap timeout triggers onDoubleClick.
@Composable
private fun ServerRow(
    profile: ServerProfile,
    selected: Boolean,
    active: Boolean,
    load: Double?,
    pingState: PingState,
    enabled: Boolean,
    onClick: () -> Unit,
    onDoubleClick: () -> Unit,
) {
    // An active row takes the success background even when it is also selected.
    val bg = when {
        active -> XbitColors.successBg
        selected -> XbitColors.border
        else -> Color.Transparent
    }
    val doubleTapTimeoutMs = LocalViewConfiguration.current.doubleTapTimeoutMillis
    // remember keeps the last tap time across recompositions. 0 means no pending first tap.
    val lastClickTime = remember { mutableLongStateOf(0L) }
    // The dimming is applied to the whole Surface, so a disabled row fades both its background and
    // its content.
    Surface(
        modifier = Modifier.fillMaxWidth().alpha(if (enabled) 1f else 0.5f),
        shape = XbitShapes.sm,
        color = bg,
        contentColor = XbitColors.text,
    ) {
        androidx.compose.foundation.layout.Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(
                    enabled = enabled,
                    onClick = handleDoubleClick@{
                            val now = System.currentTimeMillis()
                            val timeSinceLastClick = now - lastClickTime.longValue
                    
                            // The first tap always lands here with a gap measured from 0, so it is
                            // always a plain click. If the timeout were 300 ms, taps at 1000 and
                            // 1250 give 250, which fires a double-click.
                            if (timeSinceLastClick <= doubleTapTimeoutMs) {
                                // Resetting to 0 makes a third quick tap count as a fresh first
                                // tap, so three taps give one double-click followed by one click,
                                // never two double-clicks.
                                lastClickTime.longValue = 0L
                                onDoubleClick()
                            } else {
                                lastClickTime.longValue = now
                                // The first tap of a double-tap still selects, so a double-click
                                // is always preceded by onClick.
                                onClick()
                            }
                        },
                )
                .padding(horizontal = 12.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Server name + description
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Server name, falling back to a numbered label
                val displayName = profile.name.ifEmpty { t("connection.server_n", mapOf("n" to (profile.index + 1).toString())) }
                ServerName(displayName, load)

                // Description
                if (profile.description.isNotEmpty()) {
                    Text(
                        text = profile.description,
                        style = mediumStyle(fontSize = 10.sp, color = XbitColors.textDim),
                    )
                }
            }

            // Ping indicator
            Row(verticalAlignment = Alignment.CenterVertically) {
                PingIndicator(pingState)
            }

            // Load icon
            serverLoadLevel(load)?.let { level ->
                Icon(
                    imageVector = Icons.Filled.LocalFireDepartment,
                    contentDescription = null,
                    modifier = Modifier
                        .padding(start = 8.dp)
                        .size(14.dp)
                        .align(Alignment.Top),
                    tint = if (level == ServerLoadLevel.Danger) XbitColors.danger else XbitColors.warning,
                )
            }
        }
    }
}
