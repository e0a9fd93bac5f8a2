package su.torvilia.app.ui.components

import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Фиксированная высота кнопок диалогов. */
internal val dialogButtonHeight = 40.dp

/** Горизонтальный паддинг кнопок диалогов. */
internal val dialogButtonHorizontalPadding = 16.dp

/**
 * Label text size for dialog buttons, used alongside the fixed height.
 */
internal val dialogButtonFontSize = 14.sp
