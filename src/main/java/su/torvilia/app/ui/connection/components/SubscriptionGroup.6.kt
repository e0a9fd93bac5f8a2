package su.torvilia.app.ui.connection.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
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
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import su.torvilia.app.domain.model.PingType
import su.torvilia.app.ui.i18n.t
import su.torvilia.app.ui.theme.XbitColors
import su.torvilia.app.ui.theme.buttonLabelStyle
import su.torvilia.app.ui.theme.buttonStyleFor

private val MenuButtonHeight = 32.dp
private val MenuButtonIconSpacing = 6.222.dp
private val MenuButtonStartPadding = 12.dp
private val MenuButtonEndPadding = 8.889.dp
private val MenuButtonMinWidth = 50.dp
private val MenuButtonFontSize = 12.sp

@Composable
private fun ColumnScope.moreMenuItems(
    showUpdate: Boolean,
    onUpdate: () -> Unit,
    onBackup: () -> Unit,
    showExport: Boolean,
    onExport: () -> Unit,
    menuState: MutableState<Boolean>,
) {
    if (showUpdate) {
        DropdownMenuItem(
            text = { Text(t("server.menu.update")) },
            onClick = remember(onUpdate) {
                {
                    // The menu is closed before the callback runs, so it is already collapsed even
                    // if the callback opens a dialog or navigates away.
                    setMoreMenuExpanded(menuState, false)
                    onUpdate()
                }
            },
        )
    }
    // Backup is always listed. Update and export appear only when their flags are true, so the
    // menu never comes up empty.
    DropdownMenuItem(
        text = { Text(t("server.menu.backup")) },
        onClick = remember(onBackup) {
            {
                setMoreMenuExpanded(menuState, false)
                onBackup()
            }
        },
    )
    if (showExport) {
        DropdownMenuItem(
            text = { Text(t("server.menu.export")) },
            onClick = remember(onExport) {
                {
                    setMoreMenuExpanded(menuState, false)
                    onExport()
                }
            },
        )
    }
}

@Composable
private fun PingMenu(
    onPing: (PingType) -> Unit,
) {
    // The open state is local to this button, so each PingMenu instance opens and closes on its
    // own.
    val menuState = remember { mutableStateOf(false) }
    val pingStyle = buttonStyleFor(XbitColors.secondary)
    Box {
        // The 999.dp corner radius is far more than half the 32.dp height, so the corners clamp to
        // a full pill. A border is drawn only when the style's border colour is not transparent.
        Surface(
            modifier = Modifier
                .height(MenuButtonHeight)
                .defaultMinSize(minWidth = MenuButtonMinWidth),
            color = pingStyle.background,
            shape = RoundedCornerShape(999.dp),
            border = if (pingStyle.border != Color.Transparent) BorderStroke(1.dp, pingStyle.border) else null,
            onClick = remember { { setPingMenuExpanded(menuState, true) } },
        ) {
            Row(
                modifier = Modifier
                    .fillMaxHeight()
                    .padding(start = MenuButtonStartPadding, end = MenuButtonEndPadding),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = t("connection.ping").uppercase(),
                    style = buttonLabelStyle(pingStyle.label, MenuButtonFontSize),
                )
                // The icon has no content description because the visible text already labels the
                // button.
                Icon(
                    imageVector = Icons.Filled.KeyboardArrowDown,
                    contentDescription = null,
                    modifier = Modifier
                        .padding(start = MenuButtonIconSpacing)
                        .size(18.dp),
                    tint = pingStyle.label,
                )
            }
        }
        // The menu opens from the Surface click and closes only through dismissal or an item's own
        // handling inside pingMenuItems.
        DropdownMenu(
            expanded = isPingMenuExpanded(menuState),
            onDismissRequest = remember { { dismissPingMenu(menuState) } },
        ) {
            pingMenuItems(onPing, menuState)
        }
    }
}

private fun isPingMenuExpanded(menuState: MutableState<Boolean>): Boolean = menuState.value

private fun setPingMenuExpanded(menuState: MutableState<Boolean>, expanded: Boolean) {
    menuState.value = expanded
}
