@file:JvmName("ButtonSizeKt")

package su.torvilia.app.ui.components

import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Фиксированная высота кнопок диалогов. */
internal val DialogButtonHeight = 40.dp

/** Горизонтальный паддинг кнопок диалогов. */
internal val DialogButtonHorizontalPadding = 16.dp

/**
 * Label text size for dialog buttons, used alongside the fixed height.
 */
internal val DialogButtonFontSize = 14.sp
