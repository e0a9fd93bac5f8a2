/*
 * Measures the wrapping Box, stores its width in dp as remembered state, and uses that width for
 * both the DropdownMenu popup and the modifier handed to the menu content.
 */
package su.torvilia.app.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.width
import androidx.compose.material3.DropdownMenu
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp

/**
 * Width-matching dropdown: DropdownMenu popup width = trigger width.
 *
 * The caller supplies the anchor trigger and the menu content.
 */
@Composable
fun SelectorDropdown(
    expanded: Boolean,
    onDismissRequest: () -> Unit,
    modifier: Modifier = Modifier,
    anchor: @Composable () -> Unit,
    menu: @Composable ColumnScope.(menuModifier: Modifier) -> Unit
) {
    val density = LocalDensity.current
    var anchorWidthDp by remember { mutableStateOf(0.dp) }

    // Before the first measurement the width is 0.dp, so no width is forced; a 240px anchor at
    // density 2 later yields 120.dp.
    val menuModifier = if (anchorWidthDp > 0.dp) Modifier.width(anchorWidthDp) else Modifier

    Box(
        modifier = modifier.onSizeChanged { anchorWidthDp = with(density) { it.width.toDp() } }
    ) {
        anchor()
        DropdownMenu(
            expanded = expanded,
            onDismissRequest = onDismissRequest,
            modifier = menuModifier
        ) {
            // Content gets the same modifier so its items can match the anchor width.
            menu(menuModifier)
        }
    }
}
