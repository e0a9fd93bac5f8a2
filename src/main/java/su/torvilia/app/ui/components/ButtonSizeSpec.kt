/*
 * Bundles one button size's layout values: padding, icon and spinner sizes, label font, and width,
 * height and centering options.
 */
package su.torvilia.app.ui.components

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

/**
 * Height and minWidth are nullable, so a spec may leave either unset.
 */
internal data class ButtonSizeSpec(
    val horizontalPadding: Dp,
    val verticalPadding: Dp,
    val iconInset: Dp,
    val iconSize: Dp,
    val iconSpacing: Dp,
    val labelFontSize: TextUnit,
    val spinnerSize: Dp,
    val fillMaxWidth: Boolean,
    val height: Dp?,
    val minWidth: Dp?,
    val centerContent: Boolean
)
