/*
 * Holds the three colors a button uses for its fill, outline and text.
 */
package su.torvilia.app.ui.theme

import androidx.compose.ui.graphics.Color

data class XbitButtonStyle(
    val background: Color,
    val border: Color,
    val label: Color,
)
