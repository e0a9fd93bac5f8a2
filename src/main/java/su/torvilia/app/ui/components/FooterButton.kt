package su.torvilia.app.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.vector.ImageVector
import su.torvilia.app.ui.theme.XbitShapes

/**
 * Footer call-to-action button. Wraps [PillButton], passing [icon] as its leading icon;
 * `color` sets the action hue, and `loading`/`enabled` control its state.
 */
@Composable
fun FooterButton(
    text: String,
    color: Color,
    icon: ImageVector,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    loading: Boolean = false,
    outline: Boolean = false,
    bordered: Boolean = false,
    shape: Shape = XbitShapes.sm,
    size: ButtonSize = ButtonSize.Large,
) {
    // Every argument passes through unchanged, so a FooterButton differs from a plain PillButton
    // only in its required icon and its defaults: Large size and the small theme shape.
    PillButton(
        text = text,
        color = color,
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        loading = loading,
        icon = icon,
        size = size,
        outline = outline,
        bordered = bordered,
        shape = shape,
    )
}
