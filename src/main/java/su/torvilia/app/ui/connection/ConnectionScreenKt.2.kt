package su.torvilia.app.ui.connection

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Build
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import su.torvilia.app.ui.i18n.t
import su.torvilia.app.ui.theme.XbitColors

// Round icon button that starts the connection diagnosis; dimmed when disabled.
@Composable
private fun DiagnoseButton(
    enabled: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Modifier order matters: alpha comes first so the border, background and icon all dim
    // together. Clip precedes clickable so the press ripple stays inside the circle. When
    // disabled, taps are ignored.
    Box(
        modifier = modifier
            .size(32.dp)
            .alpha(if (enabled) 1f else 0.5f)
            .clip(CircleShape)
            .border(1.dp, XbitColors.Border, CircleShape)
            .background(XbitColors.Overlay025)
            .clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        // A 16dp icon centred in the 32dp box leaves an 8dp margin on each side.
        Icon(
            imageVector = Icons.Filled.Build,
            contentDescription = t("connection.diagnose"),
            modifier = Modifier.size(16.dp),
            tint = XbitColors.TextDim
        )
    }
}
