package su.torvilia.app.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import java.util.Locale

import su.torvilia.app.ui.theme.XbitColors
import su.torvilia.app.ui.theme.XbitShapes
import su.torvilia.app.ui.theme.buttonLabelStyle
import su.torvilia.app.ui.theme.buttonStyleFor

/** Pill — radius large enough to fully round any button height. */
private val PillShape = XbitShapes.pill

/**
 * Arguments are positional and follow the ButtonSizeSpec field order. Most fields are Dp, so
 * reordering the fields would still compile but mix up values. Sidebar and Large differ only in
 * height (34dp vs 40dp).
 */
private fun buttonSizeSpec(size: ButtonSize): ButtonSizeSpec = when (size) {
    ButtonSize.Compact -> ButtonSizeSpec(12.dp, 8.dp, 0.dp, 14.dp, 6.dp, 14.sp, 12.dp, false, null, null, false)
    ButtonSize.Small -> ButtonSizeSpec(12.dp, 0.dp, 3.5.dp, 14.dp, 7.dp, 12.sp, 12.dp, false, 32.dp, 50.dp, false)
    ButtonSize.Sidebar -> ButtonSizeSpec(10.dp, 0.dp, 0.dp, 20.dp, 8.dp, 14.sp, 20.dp, true, 34.dp, null, true)
    ButtonSize.Medium -> ButtonSizeSpec(16.dp, 0.dp, 4.5.dp, 18.dp, 9.dp, 14.sp, 14.dp, false, 40.dp, 64.dp, false)
    ButtonSize.Large -> ButtonSizeSpec(10.dp, 0.dp, 0.dp, 20.dp, 8.dp, 14.sp, 20.dp, true, 40.dp, null, true)
}

/**
 * Pill-shaped button.
 * - Colors come from [buttonStyleFor] for the base [color] and the `outline` / `bordered` flags.
 * - Bordered: a 1dp border in the style's border color while enabled, unless that color is transparent.
 * - Optional leading icon; while [loading] a spinner is shown before the label and the button is disabled.
 * - Disabled buttons use the `surface2` background and dim label color.
 * - The label is upper-cased.
 *
 * Dimensions come from [size]; defaults to [ButtonSize.Medium].
 */
@Composable
fun PillButton(
    text: String,
    color: Color,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    loading: Boolean = false,
    icon: ImageVector? = null,
    size: ButtonSize = ButtonSize.Medium,
    outline: Boolean = false,
    bordered: Boolean = false,
    shape: Shape = PillShape,
) {
    // A loading button is treated as disabled. This one flag drives clickability, background,
    // border and every tint below.
    val isEnabled = enabled && !loading
    val style = buttonStyleFor(accent = color, outline = outline, bordered = bordered)
    val spec = buttonSizeSpec(size)

    // Width and height constraints go on the Surface; content padding is applied to the inner row.
    val outerModifier = modifier
        .then(if (spec.fillMaxWidth) Modifier.fillMaxWidth() else Modifier)
        .then(if (spec.height != null) Modifier.height(spec.height) else Modifier)
        .then(if (spec.minWidth != null) Modifier.defaultMinSize(minWidth = spec.minWidth) else Modifier)

    // Leading padding shrinks by the size's inset when an icon or spinner is shown.
    val leadingInset = if (icon != null || loading) spec.iconInset else 0.dp

    val backgroundColor = if (isEnabled) style.background else XbitColors.surface2

    Surface(
        onClick = onClick,
        modifier = outerModifier,
        enabled = isEnabled,
        shape = shape,
        color = backgroundColor,
        border = if (isEnabled && bordered && style.border != Color.Transparent) BorderStroke(1.dp, style.border) else null,
    ) {
        // fillMaxHeight lets CenterVertically center the content within the fixed Surface height.
        // Start padding drops by the inset when an icon or spinner is shown. For example, Medium
        // with an icon gets 16 − 4.5 = 11.5dp at the start and 16dp at the end.
        val innerModifier = Modifier
            .then(if (spec.centerContent) Modifier.fillMaxWidth() else Modifier)
            .then(if (spec.height != null) Modifier.fillMaxHeight() else Modifier)
            .padding(
                start = spec.horizontalPadding - leadingInset,
                top = spec.verticalPadding,
                end = spec.horizontalPadding,
                bottom = spec.verticalPadding,
            )

        Row(
            modifier = innerModifier,
            horizontalArrangement = if (spec.centerContent) Arrangement.Center else Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // This matches the label color, so the icon and text dim together.
            val iconTint = if (isEnabled) style.label else XbitColors.textDim
            if (icon != null) {
                Icon(
                    icon,
                    contentDescription = null,
                    modifier = Modifier.padding(end = spec.iconSpacing).size(spec.iconSize),
                    tint = iconTint,
                )
            }
            if (loading) {
                // The spinner always uses textDim rather than the style's label color, because
                // loading always means disabled. If an icon is also set, both are shown, icon
                // first.
                XbitSpinner(
                    modifier = Modifier.padding(end = spec.iconSpacing),
                    size = spec.spinnerSize,
                    strokeWidth = 2.dp,
                    color = XbitColors.textDim,
                )
            }
            // Locale.ROOT keeps upper-casing the same on every device, whatever the user's
            // language setting is.
            val labelText = text.uppercase(Locale.ROOT)
            val labelStyle: TextStyle = buttonLabelStyle(
                color = if (isEnabled) style.label else XbitColors.textDim,
                fontSize = spec.labelFontSize,
            )
            Text(text = labelText, style = labelStyle)
        }
    }
}
