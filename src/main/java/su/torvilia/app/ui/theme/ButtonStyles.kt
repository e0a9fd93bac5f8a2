package su.torvilia.app.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Two-color linear blend. `fraction` toward `other`, `1 - fraction` toward
 * `base`, alpha pinned to 1 so the result composites like a single tinted
 * swatch.
 */
private fun mix(base: Color, other: Color, fraction: Float): Color {
    // Per channel, base weighs 1 - fraction and other weighs fraction. For example, base red 1.0,
    // other red 0.0 and fraction 0.25 give red 0.75. Fraction is not clamped here.
    val keep = 1f - fraction
    // The alpha of both inputs is ignored, so a translucent base still gives an opaque result.
    return Color(
        red = base.red * keep + other.red * fraction,
        green = base.green * keep + other.green * fraction,
        blue = base.blue * keep + other.blue * fraction,
        alpha = 1f,
    )
}

// Maps a semantic accent colour to a button palette.
fun buttonStyleFor(accent: Color, outline: Boolean = false, bordered: Boolean = false): XbitButtonStyle = when {
    // Success, outline only
    outline && accent == XbitColors.success -> XbitButtonStyle(
        background = Color.Transparent,
        border = XbitColors.successBtnBorder,
        label = XbitColors.success,
    )
    // Success, filled
    accent == XbitColors.success -> XbitButtonStyle(
        background = XbitColors.successBtnBg,
        border = if (bordered) XbitColors.successBtnBorder else Color.Transparent,
        label = XbitColors.success,
    )
    // Secondary
    accent == XbitColors.secondary -> XbitButtonStyle(
        background = XbitColors.secondaryBtnBg,
        border = if (bordered) XbitColors.secondaryBtnBorder else Color.Transparent,
        label = XbitColors.secondaryText,
    )
    // Danger: transparent with a plain border
    accent == XbitColors.danger -> XbitButtonStyle(
        background = Color.Transparent,
        border = XbitColors.border,
        label = XbitColors.text,
    )
    // Primary
    accent == XbitColors.primary -> XbitButtonStyle(
        background = XbitColors.primary,
        border = Color.Transparent,
        label = XbitColors.textActive,
    )
    // Any other custom color — 12% alpha ghost
    else -> XbitButtonStyle(
        background = accent.copy(alpha = 0.12f),
        border = Color.Transparent,
        label = accent,
    )
}
