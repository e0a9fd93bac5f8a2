/*
 * Indeterminate circular spinner; the stroke defaults to 2 dp and the colour to the dim text
 * colour.
 */
package su.torvilia.app.ui.components

import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import su.torvilia.app.ui.theme.XbitColors

/** Indeterminate progress ring of the given [size] and [strokeWidth]. */
@Composable
fun XbitSpinner(
    modifier: Modifier = Modifier,
    size: Dp,
    strokeWidth: Dp = 2.dp,
    color: Color = XbitColors.textDim,
) {
    // The size is appended to the caller's modifier, so modifiers passed in still apply.
    CircularProgressIndicator(modifier = modifier.size(size), color = color, strokeWidth = strokeWidth)
}
