/*
 * Loads four Montserrat families, one font each, and builds a Typography from Material3's defaults
 * that keeps every slot's size, line height and spacing but swaps the family. Display and headline
 * slots use the extra bold family, title slots the bold one, and body and label slots use
 * MontserratFamily. Weight and colour are reset in every slot so that the family alone sets the
 * look.
 */
package su.torvilia.app.ui.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight

import su.torvilia.app.R

/**
 * Each family registers its single font at Normal weight, so styles requesting Normal match it
 * directly.
 */
val MontserratRegularFamily = FontFamily(
    Font(R.font.montserrat_regular, weight = FontWeight.Normal),
)
val MontserratFamily = FontFamily(
    Font(R.font.montserrat_medium, weight = FontWeight.Normal),
)
val MontserratBoldFamily = FontFamily(
    Font(R.font.montserrat_bold, weight = FontWeight.Normal),
)
val MontserratExtraBoldFamily = FontFamily(
    Font(R.font.montserrat_extra_bold, weight = FontWeight.Normal),
)

/**
 * Unspecified colour lets Text take the content colour from the theme, and Normal weight keeps the
 * lookup on the family's one font.
 */
private fun TextStyle.withMontserrat(fontFamily: FontFamily) =
    copy(
        color = Color.Unspecified,
        fontWeight = FontWeight.Normal,
        fontFamily = fontFamily,
    )

/**
 * Read only for the default metrics of each slot.
 */
private val DefaultTypography = androidx.compose.material3.Typography()

val Typography = androidx.compose.material3.Typography(
    displayLarge = DefaultTypography.displayLarge.withMontserrat(MontserratExtraBoldFamily),
    displayMedium = DefaultTypography.displayMedium.withMontserrat(MontserratExtraBoldFamily),
    displaySmall = DefaultTypography.displaySmall.withMontserrat(MontserratExtraBoldFamily),
    headlineLarge = DefaultTypography.headlineLarge.withMontserrat(MontserratExtraBoldFamily),
    headlineMedium = DefaultTypography.headlineMedium.withMontserrat(MontserratExtraBoldFamily),
    headlineSmall = DefaultTypography.headlineSmall.withMontserrat(MontserratExtraBoldFamily),
    titleLarge = DefaultTypography.titleLarge.withMontserrat(MontserratBoldFamily),
    titleMedium = DefaultTypography.titleMedium.withMontserrat(MontserratBoldFamily),
    titleSmall = DefaultTypography.titleSmall.withMontserrat(MontserratBoldFamily),
    bodyLarge = DefaultTypography.bodyLarge.withMontserrat(MontserratFamily),
    bodyMedium = DefaultTypography.bodyMedium.withMontserrat(MontserratFamily),
    bodySmall = DefaultTypography.bodySmall.withMontserrat(MontserratFamily),
    labelLarge = DefaultTypography.labelLarge.withMontserrat(MontserratFamily),
    labelMedium = DefaultTypography.labelMedium.withMontserrat(MontserratFamily),
    labelSmall = DefaultTypography.labelSmall.withMontserrat(MontserratFamily),
)
