/*
 * Paints a full-screen backdrop on one Canvas, back to front: a corner-to-corner gradient, three
 * radial glows, then a grid. Each glow's radius comes from farthestCorner, so its reach scales
 * with the canvas, and the grid is drawn in its own layer and masked there.
 */
package su.torvilia.app.ui.theme

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.hypot
import kotlin.math.max

/**
 * Grid spacing and line thickness, converted to pixels with the current density each time the grid
 * is drawn.
 */
private val GridCell: Dp = 42.dp
private val GridStroke: Dp = 1.dp

/** App background: diagonal gradient, three radial glows and an edge-faded grid. */
@Composable
fun XbitAppBackground(modifier: Modifier = Modifier) {
    Canvas(modifier = modifier.fillMaxSize()) {
        drawRect(
            brush = Brush.linearGradient(
                0f to XbitColors.bgGradientStart,
                0.28f to XbitColors.bg,
                0.58f to XbitColors.surface,
                1f to XbitColors.bgGradientEnd,
                start = Offset.Zero,
                end = Offset(size.width, size.height),
            ),
        )
        // Glow centers are fractions of the canvas size.
        drawPositionedRadial(0.18f, 0.12f, XbitColors.glowSuccess, transparentAt = 0.28f)
        drawPositionedRadial(0.82f, 0.18f, XbitColors.glowPrimary, transparentAt = 0.30f)
        drawPositionedRadial(0.55f, 0.88f, XbitColors.glowNeutral, transparentAt = 0.34f)
        drawMaskedGrid()
    }
}

/** Radial glow centered at fractions of the canvas size, reaching the farthest corner. */
private fun DrawScope.drawPositionedRadial(
    cxFrac: Float,
    cyFrac: Float,
    color: Color,
    transparentAt: Float,
) {
    val center = Offset(size.width * cxFrac, size.height * cyFrac)
    // Example: a 1000x2000 canvas with fractions 0.18, 0.12 gives center (180, 240) and radius
    // hypot(820, 1760) ≈ 1942, so with transparentAt 0.28 the glow fades out about 544 px from its
    // center.
    val radius = farthestCorner(center)
    drawRect(
        brush = Brush.radialGradient(
            0f to color,
            transparentAt to Color.Transparent,
            center = center,
            radius = radius,
        ),
    )
}

private fun DrawScope.drawMaskedGrid() {
    val cellPx = GridCell.toPx()
    val lineW = GridStroke.toPx()
    // The offscreen layer limits the DstIn mask below to the grid lines; drawn straight onto the
    // canvas, the mask would also erase the gradient and glows beneath.
    drawContext.canvas.saveLayer(Rect(Offset.Zero, size), Paint())
    var x = 0f
    // Uses <= so a line is also drawn at the far edge when the size is an exact multiple of the
    // cell.
    while (x <= size.width) {
        drawRect(
            color = XbitColors.overlay025,
            topLeft = Offset(x, 0f),
            size = Size(lineW, size.height),
        )
        x += cellPx
    }
    var y = 0f
    while (y <= size.height) {
        drawRect(
            color = XbitColors.overlay025,
            topLeft = Offset(0f, y),
            size = Size(size.width, lineW),
        )
        y += cellPx
    }
    // Fade the grid out towards the edges with a radial DstIn mask.
    val halfDiagonal = hypot(size.width / 2f, size.height / 2f)
    // DstIn keeps grid pixels in proportion to the mask's alpha: full at the canvas center,
    // falling to zero at 75% of the half-diagonal and beyond.
    drawRect(
        brush = Brush.radialGradient(
            0f to Color.Black,
            0.75f to Color.Transparent,
            center = center,
            radius = halfDiagonal,
        ),
        blendMode = BlendMode.DstIn,
    )
    // Composites the masked grid layer onto the background and must pair with the saveLayer above.
    drawContext.canvas.restore()
}

/** Distance from [center] to the farthest corner of the canvas. */
private fun DrawScope.farthestCorner(center: Offset): Float {
    val w = size.width
    val h = size.height
    val dx = max(center.x, w - center.x)
    val dy = max(center.y, h - center.y)
    return hypot(dx, dy)
}
