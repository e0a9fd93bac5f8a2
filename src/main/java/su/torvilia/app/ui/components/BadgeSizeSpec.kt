/*
 * Groups the padding, icon and label font sizes that set one badge's dimensions.
 */
package su.torvilia.app.ui.components

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

internal data class BadgeSizeSpec(
    val horizontalPadding: Dp,
    val verticalPadding: Dp,
    val iconSize: Dp,
    val iconSpacing: Dp,
    val labelFontSize: TextUnit
)
