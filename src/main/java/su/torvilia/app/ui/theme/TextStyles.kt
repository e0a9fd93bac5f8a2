/*
 * Builds the app's text styles as composable functions, each copying the theme's bodyMedium and
 * choosing a face by switching font family, since every style keeps weight Normal. The four base
 * functions differ only in family. The rest add a fixed colour, size or button layout on top of
 * mediumStyle or boldStyle. The two plain values at the end skip the theme and set family and size
 * directly.
 */
package su.torvilia.app.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp

/**
 * Given in em, so the spacing scales with the label's font size instead of staying fixed.
 */
val ButtonLetterSpacing = 0.0892857143.em

/**
 * Weight stays Normal because each family holds one font at that weight, so the family alone picks
 * the regular face. An unspecified colour is left for Text to resolve from the content colour.
 */
@Composable
fun regularStyle(
    fontSize: TextUnit = TextUnit.Unspecified,
    color: Color = Color.Unspecified,
): TextStyle =
    MaterialTheme.typography.bodyMedium.copy(
        color = color,
        fontSize = fontSize,
        fontWeight = FontWeight.Normal,
        fontFamily = MontserratRegularFamily,
    )

@Composable
fun mediumStyle(
    fontSize: TextUnit = TextUnit.Unspecified,
    color: Color = Color.Unspecified,
): TextStyle =
    MaterialTheme.typography.bodyMedium.copy(
        color = color,
        fontSize = fontSize,
        fontWeight = FontWeight.Normal,
        fontFamily = MontserratFamily,
    )

@Composable
fun boldStyle(
    fontSize: TextUnit = TextUnit.Unspecified,
    color: Color = Color.Unspecified,
): TextStyle =
    MaterialTheme.typography.bodyMedium.copy(
        color = color,
        fontSize = fontSize,
        fontWeight = FontWeight.Normal,
        fontFamily = MontserratBoldFamily,
    )

@Composable
fun extraBoldStyle(
    fontSize: TextUnit = TextUnit.Unspecified,
    color: Color = Color.Unspecified,
): TextStyle =
    MaterialTheme.typography.bodyMedium.copy(
        color = color,
        fontSize = fontSize,
        fontWeight = FontWeight.Normal,
        fontFamily = MontserratExtraBoldFamily,
    )

/**
 * Gives the same result as boldStyle for the same arguments.
 */
@Composable
fun montserratBoldStyle(
    fontSize: TextUnit = TextUnit.Unspecified,
    color: Color = Color.Unspecified,
): TextStyle = boldStyle(fontSize = fontSize, color = color)

@Composable
fun linkStyle(
    fontSize: TextUnit = TextUnit.Unspecified,
): TextStyle = mediumStyle(fontSize = fontSize, color = XbitColors.success)

/**
 * With lineHeight 1.em and both ends trimmed, a 14.sp label gets a 14.sp line box centred on its
 * glyphs, with no extra font padding.
 */
@Composable
fun buttonLabelStyle(
    color: Color,
    fontSize: TextUnit = TextUnit.Unspecified,
): TextStyle =
    mediumStyle(fontSize = fontSize, color = color).copy(
        letterSpacing = ButtonLetterSpacing,
        lineHeight = 1.em,
        platformStyle = PlatformTextStyle(includeFontPadding = false),
        lineHeightStyle = LineHeightStyle(
            alignment = LineHeightStyle.Alignment.Center,
            trim = LineHeightStyle.Trim.Both,
        ),
    )

/**
 * Unlike the others, defaults to 14.sp rather than leaving the size unspecified.
 */
@Composable
fun whiteBodyStyle(
    fontSize: TextUnit = 14.sp,
): TextStyle = mediumStyle(fontSize = fontSize, color = XbitColors.text)

/** Dialog title: the theme text colour at the default size. */
@Composable
fun headingSmallStyle(): TextStyle = mediumStyle(color = XbitColors.text)

/** Dialog body: smaller dim text under the title. */
@Composable
fun bodyStyle(): TextStyle = mediumStyle(13.sp, XbitColors.textDim)

/** Monospace text; colour is left to the surrounding content colour. */
val TerminalText = TextStyle(fontFamily = FontFamily.Monospace, fontSize = 13.sp)

/** Text of the auth fields (placeholder and label); colour comes from the field's colours. */
val AuthLabel = TextStyle(fontFamily = MontserratFamily, fontSize = 14.sp)
