/*
 * Defines 24-by-24 vector icons as top-level ImageVector values, each built once on first access
 * through lazy and then reused. Each icon is one black filled path with no stroke, so the stroke
 * width, cap, join and miter settings have no visible effect. Holes come from the NonZero fill
 * rule and the direction in which each subpath is drawn.
 */
package su.torvilia.app.ui.icons

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.DefaultStrokeLineCap
import androidx.compose.ui.graphics.vector.DefaultStrokeLineJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

/**
 * Собственные 24x24-иконки.
 */
val powerOn: ImageVector by lazy {
    ImageVector.Builder(
        name = "PowerOn",
        defaultWidth = 24.dp,
        defaultHeight = 24.dp,
        viewportWidth = 24f,
        viewportHeight = 24f,
    ).apply {
        path(
            fill = SolidColor(Color.Black),
            fillAlpha = 1f,
            stroke = null,
            strokeAlpha = 1f,
            strokeLineWidth = 0f,
            strokeLineCap = DefaultStrokeLineCap,
            strokeLineJoin = DefaultStrokeLineJoin,
            strokeLineMiter = 4f,
            pathFillType = PathFillType.NonZero,
        ) {
            // Ring broken at the top. It steps in to (15.11,6.89), runs the radius-6 arcs around
            // (12,12) clockwise through (18,12), (12,18) and (6,12), steps out at (7.44,5.44) and
            // returns counterclockwise along the radius-8 arcs, so the filled band is 2 units
            // wide.
            moveTo(16.56f, 5.44f)
            lineTo(15.11f, 6.89f)
            curveTo(16.84f, 7.94f, 18f, 9.83f, 18f, 12f)
            arcTo(6f, 6f, 0f, false, true, 12f, 18f)
            arcTo(6f, 6f, 0f, false, true, 6f, 12f)
            curveTo(6f, 9.83f, 7.16f, 7.94f, 8.88f, 6.88f)
            lineTo(7.44f, 5.44f)
            curveTo(5.36f, 6.88f, 4f, 9.28f, 4f, 12f)
            arcTo(8f, 8f, 0f, false, false, 12f, 20f)
            arcTo(8f, 8f, 0f, false, false, 20f, 12f)
            curveTo(20f, 9.28f, 18.64f, 6.88f, 16.56f, 5.44f)
            // Second subpath, the rectangle x 11 to 13, y 3 to 13, which reaches down through the
            // ring's top gap. It has no close(), but filling closes it back to (13,3).
            moveTo(13f, 3f)
            horizontalLineTo(11f)
            verticalLineTo(13f)
            horizontalLineTo(13f)
        }
    }.build()
}

val youTube: ImageVector by lazy {
    // Same builder settings as powerOn, so only the path data differs.
    ImageVector.Builder(
        name = "YouTube",
        defaultWidth = 24.dp,
        defaultHeight = 24.dp,
        viewportWidth = 24f,
        viewportHeight = 24f,
    ).apply {
        path(
            fill = SolidColor(Color.Black),
            fillAlpha = 1f,
            stroke = null,
            strokeAlpha = 1f,
            strokeLineWidth = 0f,
            strokeLineCap = DefaultStrokeLineCap,
            strokeLineJoin = DefaultStrokeLineJoin,
            strokeLineMiter = 4f,
            pathFillType = PathFillType.NonZero,
        ) {
            // Triangle with corners (10,15), (15.19,12) and (10,9), drawn counterclockwise on
            // screen, where y grows downward.
            moveTo(10f, 15f)
            lineTo(15.19f, 12f)
            lineTo(10f, 9f)
            verticalLineTo(15f)
            // Rounded frame traced clockwise on screen: down the right edge, left along the
            // bottom, up the left edge and right along the top. Under NonZero the two opposite
            // windings cancel inside the triangle, so it stays unfilled.
            moveTo(21.56f, 7.17f)
            curveTo(21.69f, 7.64f, 21.78f, 8.27f, 21.84f, 8.94f)
            curveTo(21.91f, 9.61f, 21.94f, 10.25f, 21.94f, 11.83f)
            verticalLineTo(12.16f)
            curveTo(21.94f, 13.75f, 21.91f, 14.39f, 21.84f, 15.06f)
            curveTo(21.78f, 15.73f, 21.69f, 16.36f, 21.56f, 16.83f)
            lineTo(21.4f, 17.31f)
            curveTo(21.17f, 17.94f, 20.92f, 18.39f, 20.56f, 18.78f)
            curveTo(20.2f, 19.17f, 19.77f, 19.41f, 19.12f, 19.64f)
            lineTo(18.5f, 19.86f)
            curveTo(17.73f, 20.12f, 17.1f, 20.21f, 16.38f, 20.27f)
            curveTo(15.66f, 20.34f, 15.07f, 20.36f, 13.41f, 20.36f)
            horizontalLineTo(10.59f)
            curveTo(8.93f, 20.36f, 8.34f, 20.34f, 7.62f, 20.27f)
            curveTo(6.9f, 20.21f, 6.27f, 20.12f, 5.5f, 19.86f)
            lineTo(4.88f, 19.64f)
            curveTo(4.23f, 19.41f, 3.8f, 19.17f, 3.44f, 18.78f)
            curveTo(3.08f, 18.39f, 2.83f, 17.94f, 2.6f, 17.31f)
            lineTo(2.44f, 16.83f)
            curveTo(2.31f, 16.36f, 2.22f, 15.73f, 2.16f, 15.06f)
            curveTo(2.09f, 14.39f, 2.06f, 13.75f, 2.06f, 12.16f)
            verticalLineTo(11.83f)
            curveTo(2.06f, 10.25f, 2.09f, 9.61f, 2.16f, 8.94f)
            curveTo(2.22f, 8.27f, 2.31f, 7.64f, 2.44f, 7.17f)
            lineTo(2.6f, 6.69f)
            curveTo(2.83f, 6.06f, 3.08f, 5.61f, 3.44f, 5.22f)
            curveTo(3.8f, 4.83f, 4.23f, 4.59f, 4.88f, 4.36f)
            lineTo(5.5f, 4.14f)
            curveTo(6.27f, 3.88f, 6.9f, 3.79f, 7.62f, 3.73f)
            curveTo(8.34f, 3.66f, 8.93f, 3.64f, 10.59f, 3.64f)
            horizontalLineTo(13.41f)
            curveTo(15.07f, 3.64f, 15.66f, 3.66f, 16.38f, 3.73f)
            curveTo(17.1f, 3.79f, 17.73f, 3.88f, 18.5f, 4.14f)
            lineTo(19.12f, 4.36f)
            curveTo(19.77f, 4.59f, 20.2f, 4.83f, 20.56f, 5.22f)
            curveTo(20.92f, 5.61f, 21.17f, 6.06f, 21.4f, 6.69f)
            lineTo(21.56f, 7.17f)
            // The previous lineTo already reached (21.56,7.17), so close() only ends the subpath.
            close()
        }
    }.build()
}
