/*
 * Draws a pill-shaped badge that holds a label and an optional leading icon. PillBadge picks
 * padding, icon size and font size from a preset through badgeSizeSpec, builds an optional 1dp
 * border, and wraps BadgeContent in a Surface. The Surface is made clickable only when onClick is
 * given. BadgeContent places the icon and the text in a centred row and tints both with
 * contentColor.
 */
package su.torvilia.app.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import su.torvilia.app.ui.theme.XbitColors
import su.torvilia.app.ui.theme.XbitShapes
import su.torvilia.app.ui.theme.mediumStyle

/**
 * A single shape serves both as the Surface outline and as the clip for the click area, so the two
 * always line up.
 */
private val PillShape: RoundedCornerShape = XbitShapes.pill

/**
 * Pill-форма бейджа с округлыми краями. Small/Medium/Large задают отступы,
 * размер иконки и шрифта. При заданном onClick бейдж становится кликабельным.
 * borderColor = null — без обводки.
 */
@Composable
fun PillBadge(
    text: String,
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
    contentColor: Color = XbitColors.textDim,
    backgroundColor: Color = XbitColors.overlay04,
    borderColor: Color? = XbitColors.border,
    size: BadgeSize = BadgeSize.Medium,
    onClick: (() -> Unit)? = null,
) {
    val spec = badgeSizeSpec(size)
    // A null borderColor gives a null stroke, and the Surface then draws no outline.
    val border = borderColor?.let { BorderStroke(1.dp, it) }

    if (onClick != null) {
        // The clip comes before clickable so that the touch ripple stays inside the rounded pill
        // and does not fill the rectangular bounds.
        Surface(
            modifier = modifier
                .clip(PillShape)
                .clickable(onClick = onClick),
            shape = PillShape,
            color = backgroundColor,
            border = border,
        ) {
            BadgeContent(text, icon, contentColor, spec)
        }
    } else {
        // This branch has no clip or clickable modifier, so the badge takes no click input.
        Surface(
            modifier = modifier,
            shape = PillShape,
            color = backgroundColor,
            border = border,
        ) {
            BadgeContent(text, icon, contentColor, spec)
        }
    }
}

@Composable
private fun BadgeContent(
    text: String,
    icon: ImageVector?,
    contentColor: Color,
    spec: BadgeSizeSpec,
) {
    // The spec padding sets the badge's overall size around its content, for example 10dp
    // horizontal and 4dp vertical for Small.
    Row(
        modifier = Modifier.padding(horizontal = spec.horizontalPadding, vertical = spec.verticalPadding),
        horizontalArrangement = Arrangement.spacedBy(spec.iconSpacing),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // With no icon the row holds only the text, so spacedBy adds no gap.
        if (icon != null) {
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(spec.iconSize),
                tint = contentColor,
            )
        }
        Text(
            text = text,
            style = mediumStyle(spec.labelFontSize, contentColor),
        )
    }
}

// TextUnit.Unspecified — размер шрифта берётся из стиля по умолчанию.
private fun badgeSizeSpec(size: BadgeSize): BadgeSizeSpec = when (size) {
    // Only Small sets an explicit 12sp font; Medium and Large differ from each other only in
    // padding and icon size.
    BadgeSize.Small -> BadgeSizeSpec(
        horizontalPadding = 10.dp,
        verticalPadding = 4.dp,
        iconSize = 14.dp,
        iconSpacing = 6.dp,
        labelFontSize = 12.sp,
    )
    BadgeSize.Medium -> BadgeSizeSpec(
        horizontalPadding = 16.dp,
        verticalPadding = 8.dp,
        iconSize = 18.dp,
        iconSpacing = 8.dp,
        labelFontSize = TextUnit.Unspecified,
    )
    BadgeSize.Large -> BadgeSizeSpec(
        horizontalPadding = 20.dp,
        verticalPadding = 10.dp,
        iconSize = 20.dp,
        iconSpacing = 8.dp,
        labelFontSize = TextUnit.Unspecified,
    )
}
