/*
 * Gives any content the shared card look, either as a Modifier chain or through the XbitCard Box
 * wrapper that applies it.
 */
package su.torvilia.app.ui.theme

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.unit.dp

/** Card surface: shadow, clip, gradient fill and 1dp border. */
fun Modifier.xbitCard(): Modifier =
    shadow(12.dp, XbitShapes.card, ambientColor = XbitColors.cardShadow, spotColor = XbitColors.cardShadow)
        .clip(XbitShapes.card)
        .background(XbitColors.cardGradient)
        .border(1.dp, XbitColors.border, XbitShapes.card)

@Composable
fun XbitCard(
    modifier: Modifier = Modifier,
    content: @Composable BoxScope.() -> Unit,
) {
    // The caller's modifier comes first, so its size and padding sit outside the shadow, clip and
    // border, and shadow precedes clip so the clip does not cut it away.
    Box(modifier = modifier.xbitCard(), content = content)
}
