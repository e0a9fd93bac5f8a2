package su.torvilia.app.ui.connection

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import su.torvilia.app.ui.theme.XbitColors

// Back arrow icon shown in the devices screen top bar
internal val devicesBackIcon: @Composable() (() -> Unit) = {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null, tint = XbitColors.text)
}
