package su.torvilia.app.ui.connection.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import su.torvilia.app.domain.model.TariffGroup
import su.torvilia.app.domain.model.TariffOption
import su.torvilia.app.ui.components.TariffOptionLabel
import su.torvilia.app.ui.theme.XbitColors
import su.torvilia.app.ui.theme.buttonLabelStyle
import su.torvilia.app.ui.theme.buttonStyleFor

// Dropdown options menu of a subscription group, with its button, label and
// option entries, together with the sizes it uses.

private val MenuButtonHeight = 32.dp
/**
 * Keeps the button tappable even when the label is very short.
 */
private val MenuButtonMinWidth = 50.dp

private val MenuButtonFontSize = 12.sp
private val MenuButtonStartPadding = 12.dp
private val MenuButtonEndPadding = 8.889.dp
private val MenuButtonIconSpacing = 6.222.dp

@Composable
private fun OptionsMenu(
    label: String,
    group: TariffGroup,
    isTraffic: Boolean,
    currency: String,
    onSelect: (TariffOption) -> Unit
) {
    // Kept with remember rather than rememberSaveable, so the menu comes back closed after a
    // configuration change.
    var expanded by remember { mutableStateOf(false) }
    val buttonStyle = buttonStyleFor(XbitColors.success)
    Box {
        // The 999.dp corner radius is well over half the 32.dp height, so both ends become full
        // semicircles. A border is drawn only when the style's border colour is not transparent.
        Surface(
            onClick = { expanded = true },
            modifier = Modifier
                .height(MenuButtonHeight)
                .defaultMinSize(minWidth = MenuButtonMinWidth),
            shape = RoundedCornerShape(999.dp),
            color = buttonStyle.background,
            border = if (buttonStyle.border != Color.Transparent) BorderStroke(1.dp, buttonStyle.border) else null
        ) {
            // Uppercased label followed by a down chevron inside one pill-shaped button.
            Row(
                modifier = Modifier
                    .fillMaxHeight()
                    .padding(
                        start = MenuButtonStartPadding,
                        end = MenuButtonEndPadding
                    ),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // Kotlin's uppercase() is locale-invariant, so the label does not change with the
                // device language.
                Text(
                    text = label.uppercase(),
                    style = buttonLabelStyle(buttonStyle.label, MenuButtonFontSize)
                )
                // The icon has no content description because the label text already says what the
                // button does.
                Icon(
                    imageVector = Icons.Filled.KeyboardArrowDown,
                    contentDescription = null,
                    modifier = Modifier
                        .padding(start = MenuButtonIconSpacing)
                        .size(18.dp),
                    tint = buttonStyle.label
                )
            }
        }

        // Sharing the Box with the button anchors the menu to it. An outside tap or back press
        // resets expanded through onDismissRequest.
        DropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false }
        ) {
            // The menu closes before onSelect runs. Copying the option leaves group.options
            // unchanged. An empty options list opens an empty menu.
            group.options.forEach { option ->
                DropdownMenuItem(
                    text = {
                        TariffOptionLabel(option, currency, isTraffic)
                    },
                    onClick = {
                        expanded = false
                        // Options without their own tariff id fall back to the group's.
                        onSelect(option.copy(tariffId = option.tariffId.ifEmpty { group.tariffId }))
                    }
                )
            }
        }
    }
}
