package su.torvilia.app.ui.connection.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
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
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TileMode
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import su.torvilia.app.ui.i18n.t
import su.torvilia.app.ui.theme.XbitColors
import su.torvilia.app.ui.theme.XbitTypography
import su.torvilia.app.ui.theme.buttonLabelStyle
import su.torvilia.app.ui.theme.buttonStyleFor

@Composable
internal fun TrafficIndicator(usage: SubscriptionUsage, dateFmt: DateFmt, modifier: Modifier = Modifier) {
  // Nothing is laid out when traffic is disabled, not even the spacer or label.
  if (!usage.trafficEnabled) {
    return
  }
  val barWidth = 130.dp
  val barHeight = 5.dp
  // Fill fraction is in 0..1. A total of zero or less gives 0, which avoids dividing by zero.
  // Usage above the total is capped at 1. For example, 3 GiB used of 4 GiB gives 0.75, so the fill
  // is 97.5dp of 130dp.
  val p = if (usage.trafficTotalBytes <= 0L) 0f
  else (usage.trafficUsedBytes.toDouble() / usage.trafficTotalBytes.toDouble())
    .coerceIn(0.0, 1.0).toFloat()
  val widthPx = with(LocalDensity.current) { barWidth.toPx() }
  val fillWidth = barWidth * p

  Column(modifier = modifier, horizontalAlignment = Alignment.End) {
    Box(
      modifier = Modifier
        .width(barWidth)
        .height(barHeight)
        .clip(RoundedCornerShape(999.dp))
        .background(XbitColors.Accent),
    ) {
      // With zero fill the inner box is left out, so nothing is drawn over the accent track.
      if (fillWidth.value > 0f) {
        Box(
          modifier = Modifier
            .width(fillWidth)
            .height(barHeight)
            .drawBehind {
              // The gradient always spans the full bar width, while the rectangle covers only the
              // filled part. Colours therefore stay fixed to positions on the bar: at 50% fill
              // only the first half of the gradient shows. Clamp keeps the end colour past
              // widthPx.
              val fillWidthPx = p * widthPx
              drawRect(
                brush = Brush.linearGradient(
                  colors = listOf(GradMid, GradEnd),
                  start = Offset(0f, 0f),
                  end = Offset(widthPx, 0f),
                  tileMode = TileMode.Clamp,
                ),
                topLeft = Offset(0f, 0f),
                size = Size(fillWidthPx, size.height),
              )
            }
            .clip(RoundedCornerShape(999.dp)),
        )
      }
    }

    Spacer(Modifier.height(4.dp))

    // The same total <= 0 check as the fraction, so an unknown quota shows an empty bar with the
    // unknown label rather than byte counts.
    val trafficLabel = if (usage.trafficTotalBytes <= 0L) {
      t("connection.trafficUnknown")
    } else {
      "${formatBytes(usage.trafficUsedBytes)} · ${formatBytes(usage.trafficTotalBytes)}"
    }
    Text(
      text = trafficLabel,
      style = XbitTypography.Caption,
      color = XbitColors.Label2,
      textAlign = TextAlign.End,
    )
  }
}

private val MenuButtonHeight = 32.dp

private val MenuButtonMinWidth = 50.dp

private val MenuButtonStartPadding = 12.dp

private val MenuButtonEndPadding = 8.889.dp

private val MenuButtonIconSpacing = 6.222.dp

private val MenuButtonFontSize = 12.sp

@Composable
private fun MoreMenu(
  devicesEnabled: Boolean,
  deleteEnabled: Boolean,
  onDevices: () -> Unit,
  onCopyKey: () -> Unit,
  onDeleteSubscription: () -> Unit,
) {
  // Open state belongs to this menu alone and survives recomposition.
  var expanded by remember { mutableStateOf(false) }
  val moreButtonStyle = buttonStyleFor(XbitColors.Secondary)

  Box {
    Surface(
      onClick = { expanded = true },
      modifier = Modifier
        .height(MenuButtonHeight)
        .defaultMinSize(minWidth = MenuButtonMinWidth),
      shape = RoundedCornerShape(999.dp),
      color = moreButtonStyle.background,
      border = if (moreButtonStyle.border != Color.Transparent) {
        BorderStroke(1.dp, moreButtonStyle.border)
      } else {
        null
      },
    ) {
      Row(
        modifier = Modifier
          .fillMaxHeight()
          .padding(start = MenuButtonStartPadding, end = MenuButtonEndPadding),
        verticalAlignment = Alignment.CenterVertically,
      ) {
        Text(
          text = t("connection.more").uppercase(),
          style = buttonLabelStyle(
            color = moreButtonStyle.label,
            fontSize = MenuButtonFontSize,
          ),
        )
        Icon(
          imageVector = Icons.Filled.KeyboardArrowDown,
          contentDescription = null,
          modifier = Modifier
            .padding(start = MenuButtonIconSpacing)
            .size(18.dp),
          tint = moreButtonStyle.label,
        )
      }
    }

    DropdownMenu(
      expanded = expanded,
      onDismissRequest = { expanded = false },
    ) {
      // Each item closes the menu before running its callback.
      DropdownMenuItem(
        text = { Text(t("connection.devices")) },
        onClick = {
          expanded = false
          onDevices()
        },
        enabled = devicesEnabled,
      )
      // Copying the key is never disabled, unlike the other two items.
      DropdownMenuItem(
        text = { Text(t("connection.copySubscriptionKey")) },
        onClick = {
          expanded = false
          onCopyKey()
        },
      )
      DropdownMenuItem(
        text = { Text(t("connection.deleteSubscription")) },
        onClick = {
          expanded = false
          onDeleteSubscription()
        },
        enabled = deleteEnabled,
      )
    }
  }
}
