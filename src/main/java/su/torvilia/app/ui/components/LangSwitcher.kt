/*
 * Renders a pill-shaped language toggle whose options come from SupportedLangs and whose active
 * state follows the lang flow of LocaleViewModel. LangSwitcher lays out one PillOption per code
 * inside a bordered row, and a tap passes that code to setLocale. The highlight moves only when
 * lang emits the new value. PillOption and pillOptionStyle are public, so other pill controls can
 * reuse the same sizing and text style.
 */
package su.torvilia.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import su.torvilia.app.ui.LocaleViewModel
import su.torvilia.app.ui.theme.boldStyle
import su.torvilia.app.ui.theme.mediumStyle
import su.torvilia.app.ui.theme.XbitColors
import su.torvilia.app.ui.theme.XbitShapes

// Переключатель языка RU/EN: пилюля с подсвеченным активным вариантом.

private val SupportedLangs = listOf("ru", "en")

@Composable
fun LangSwitcher(
    modifier: Modifier = Modifier,
    fillMaxWidth: Boolean = false,
) {
    // The view model comes from Hilt, scoped to the nearest ViewModelStoreOwner. The language is
    // collected with lifecycle awareness, so the row recomposes whenever lang changes.
    val vm: LocaleViewModel = hiltViewModel()
    val current by vm.lang.collectAsStateWithLifecycle()
    Row(
        modifier = modifier
            .then(if (fillMaxWidth) Modifier.fillMaxWidth() else Modifier)
            .clip(XbitShapes.pill)
            .background(XbitColors.surface)
            .border(1.dp, XbitColors.border, XbitShapes.pill)
            .padding(pillOptionContainerPadding),
        horizontalArrangement = Arrangement.spacedBy(pillOptionGap),
    ) {
        // Labels are the codes in upper case, so "en" shows as EN, and an option is active only on
        // an exact match with current. With fillMaxWidth, weight(1f) gives both options equal
        // halves of the row.
        SupportedLangs.forEach { code ->
            PillOption(
                text = code.uppercase(),
                active = current == code,
                onClick = { vm.setLocale(code) },
                modifier = if (fillMaxWidth) Modifier.weight(1f) else Modifier,
            )
        }
    }
}

/**
 * The outer row height is PillOptionHeight plus twice the container padding: 32 + 2 × 3 = 38 dp.
 */
val pillOptionContainerPadding = 3.dp
val pillOptionGap = 2.dp
val PillOptionHorizontalPadding = 10.dp
val PillOptionHeight = 32.dp
val PillOptionMinWidth = 38.dp

// Текст центруется через Box и lineHeight 1.em.
@Composable
fun PillOption(
    text: String,
    active: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Clip comes before background and clickable so the highlight and ripple keep the pill shape.
    // Padding comes last, so it lies inside the clickable area.
    Box(
        modifier = modifier
            .height(PillOptionHeight)
            .widthIn(min = PillOptionMinWidth)
            .clip(XbitShapes.pill)
            .background(if (active) XbitColors.overlay08 else Color.Transparent)
            .clickable(onClick = onClick)
            .padding(horizontal = PillOptionHorizontalPadding),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = text,
            style = pillOptionStyle(active),
            textAlign = TextAlign.Center,
            maxLines = 1,
        )
    }
}

/**
 * Both states use 12 sp, so lineHeight 1.em equals 12 sp. With font padding off and the line
 * height trimmed on both sides, the glyphs sit centred in the 32 dp box without extra ascent or
 * descent.
 */
@Composable
fun pillOptionStyle(active: Boolean): TextStyle = if (active) {
    boldStyle(12.sp, XbitColors.textActive)
} else {
    mediumStyle(12.sp, XbitColors.textDim)
}.copy(
    letterSpacing = 0.06.em,
    lineHeight = 1.em,
    platformStyle = PlatformTextStyle(includeFontPadding = false),
    lineHeightStyle = LineHeightStyle(
        alignment = LineHeightStyle.Alignment.Center,
        trim = LineHeightStyle.Trim.Both,
    ),
)
