/*
 * Draws a 180dp circular power button whose fill, glow, border and center content all depend on
 * the running, connecting and hovered flags. The hovered flag is set from focus changes and picks
 * between two gradient color sets. Modifier order matters: the shadow and glow are drawn before
 * clip, so they spread beyond the circle, while the gradient fill comes after clip and stays
 * inside it. The center shows a spinner, the uptime text or the power icon, in that order of
 * priority.
 */
package su.torvilia.app.ui.connection.components

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.hypot
import kotlin.math.max

import su.torvilia.app.ui.components.XbitSpinner
import su.torvilia.app.ui.icons.powerOn
import su.torvilia.app.ui.theme.regularStyle
import su.torvilia.app.ui.theme.XbitColors

/**
 * Круглая кнопка питания с радиальным градиентом, свечением вокруг, пока включено,
 * и спиннером во время подключения.
 * При running показывает аптайм; иначе — иконку питания.
 */
@Composable
internal fun PowerButton(
    running: Boolean,
    connecting: Boolean,
    enabled: Boolean,
    uptime: String,
    onClick: () -> Unit,
) {
    // Remembered across recompositions and set only by onFocusChanged, so it tracks focus, not
    // pointer hover.
    var hovered by remember { mutableStateOf(false) }

    // These colors show only while running, because the gradient is drawn only in that case.
    val gradientStart = if (hovered) XbitColors.powerOnHoverStart else XbitColors.powerOnStart
    val gradientMid = if (hovered) XbitColors.powerOnHoverMid else XbitColors.powerOnMid
    val gradientEnd = if (hovered) XbitColors.powerOnHoverEnd else XbitColors.powerOnEnd

    // Running wins over hovered, so focus changes the border only while the button is off.
    val border = when {
        running -> XbitColors.powerOnBorder
        hovered -> XbitColors.borderHover
        else -> XbitColors.overlay07
    }

    Box(
        modifier = Modifier
            .padding(top = 96.dp)
            .size(180.dp)
            .then(
                if (running) Modifier.shadow(
                    elevation = 28.dp,
                    shape = CircleShape,
                    ambientColor = XbitColors.powerGlowNear,
                    spotColor = XbitColors.powerGlowFar,
                ) else Modifier,
            )
            .drawBehind {
                // The glow is drawn before clip, so it extends past the button. For a 180dp box, r
                // is 90dp, so the far circle reaches 160dp and the near one 118dp. The near circle
                // is drawn second, so it sits on top.
                if (!running) return@drawBehind
                val r = size.minDimension / 2f
                drawCircle(XbitColors.powerGlowFar, r + 70.dp.toPx())
                drawCircle(XbitColors.powerGlowNear, r + 28.dp.toPx())
            }
            .clip(CircleShape)
            .drawBehind {
                if (running) {
                    // The center sits at 40% of the height, above the middle. The radius is the
                    // distance to the farthest corner, so the gradient covers the whole box. For a
                    // 180dp square, the center is (90, 72), farthestY is 108 and the radius is
                    // about 140.6dp.
                    val center = Offset(size.width * 0.5f, size.height * 0.4f)
                    val farthestX = max(center.x, size.width - center.x)
                    val farthestY = max(center.y, size.height - center.y)
                    val radius = hypot(farthestX.toDouble(), farthestY.toDouble()).toFloat()
                    drawRect(
                        brush = Brush.radialGradient(
                            0.0f to gradientStart,
                            0.70f to gradientMid,
                            1.0f to gradientEnd,
                            center = center,
                            radius = radius,
                        ),
                    )
                } else {
                    // When off, the button gets a flat overlay fill with no gradient.
                    drawRect(XbitColors.overlay025)
                }
            }
            .border(1.dp, border, CircleShape)
            .onFocusChanged { hovered = it.isFocused }
            .clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // This inner ring is inset 6dp when running and 8dp when off, and its color also follows
        // running.
        Box(
            modifier = Modifier
                .matchParentSize()
                .padding(if (running) 6.dp else 8.dp)
                .border(
                    1.dp,
                    if (running) XbitColors.powerRingOn else XbitColors.powerRingOff,
                    CircleShape,
                ),
        )

        when {
            // Connecting is checked first, so the spinner replaces the uptime even when running is
            // also true.
            connecting -> XbitSpinner(size = 48.dp, strokeWidth = 3.dp)
            running -> Text(
                text = uptime,
                style = regularStyle(
                    fontSize = 12.sp,
                    color = XbitColors.textActive,
                ),
            )
            else -> Icon(
                imageVector = powerOn,
                contentDescription = null,
                tint = XbitColors.powerOffIcon,
                modifier = Modifier.size(64.dp),
            )
        }
    }
}
