/*
 * Shows a log viewer. Entries from LogsViewModel are filtered by the selected category tab and by
 * an errors-only flag, reversed so the newest is first, and listed in a LazyColumn. Scroll-driven
 * state decides whether the list keeps jumping to new entries. Actions from an activity-scoped
 * PhoneTabActionViewModel are collected into that same list state and follow flag. A copy button
 * puts the shown lines on the clipboard and briefly shows the result. Private helpers draw the
 * checkbox, the tab buttons with error badges, the action buttons and the log lines.
 */
package su.torvilia.app.ui.logs

import androidx.activity.ComponentActivity
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.LocalMinimumInteractiveComponentSize
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.LineBreak
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.delay
import su.torvilia.app.domain.model.LogEntry
import su.torvilia.app.ui.i18n.t
import su.torvilia.app.ui.navigation.PhoneTabActionViewModel
import su.torvilia.app.ui.theme.XbitColors
import su.torvilia.app.ui.theme.XbitShapes
import su.torvilia.app.ui.theme.boldStyle
import su.torvilia.app.ui.theme.buttonLabelStyle
import su.torvilia.app.ui.theme.extraBoldStyle
import su.torvilia.app.ui.theme.mediumStyle

/**
 * The key is compared with LogEntry.category to pick which entries a tab shows, and the label is
 * the text drawn on the tab.
 */
private data class LogTab(val key: String, val label: String)

/**
 * The list order is the tab order on screen; "app" matches the initial category chosen in
 * LogsScreen.
 */
private val LOG_TABS = listOf(
    LogTab("app", "xbit"),
    LogTab("xray", "xray"),
    LogTab("tun", "tun"),
)

@Composable
fun LogsScreen() {
    val viewModel: LogsViewModel = hiltViewModel()
    val clipboard = LocalClipboardManager.current
    /**
     * The cast throws if the composition's context is not a ComponentActivity. Scoping the view
     * model to the activity gives the instance that outlives this screen, instead of one per
     * navigation entry.
     */
    val activity = LocalContext.current as ComponentActivity
    val actionsHost: PhoneTabActionViewModel = hiltViewModel(activity)
    val entries by viewModel.entries.collectAsStateWithLifecycle()
    val errorsOnly by viewModel.logsErrorsOnly.collectAsStateWithLifecycle()
    /**
     * Both values live only in this composition and reset once the screen leaves it. copyState
     * takes "idle", "ok" or "err".
     */
    var category by remember { mutableStateOf("app") }
    var copyState by remember { mutableStateOf("idle") }
    /**
     * With errorsOnly on, entries at both "warn" and "error" level stay and the rest are dropped.
     * For example, "info" is hidden while "warn" is kept.
     */
    val categoryEntries = entries
        .filter { it.category == category }
        .filter { !errorsOnly || it.level == "warn" || it.level == "error" }
    // Newest entries first
    val displayedEntries = categoryEntries.asReversed()
    val entriesListState = rememberLazyListState()
    /**
     * Kept as a State object rather than a plain var, so the collector below can both read and
     * write the same flag that followTail delegates to.
     */
    val followTailState = remember { mutableStateOf(true) }
    var followTail by followTailState

    // Keep following new entries only while the list rests at the top.
    LaunchedEffect(entriesListState.isScrollInProgress) {
        // The effect reruns each time scrolling starts or stops, and the flag is recomputed only
        // once it stops. The offset is in pixels: index 0 with offset 30 keeps following, offset
        // 60 or index 1 stops it.
        if (!entriesListState.isScrollInProgress) {
            followTail = entriesListState.firstVisibleItemIndex == 0 &&
                entriesListState.firstVisibleItemScrollOffset < 48
        }
    }

    /**
     * Keying on the first entry's id as well as the count reruns this when a new entry arrives at
     * the top, even if the count stays the same.
     */
    LaunchedEffect(displayedEntries.size, displayedEntries.firstOrNull()?.id) {
        if (followTail && displayedEntries.isNotEmpty()) {
            entriesListState.scrollToItem(0)
        }
    }

    // Each action for the logs tab turns following back on and scrolls to the newest entry,
    // whatever the current scroll position.
    LaunchedEffect(Unit) {
        // Started once for as long as the screen is composed. The collector gets the state
        // holders, not their values, so it always acts on the current scroll and follow state.
        actionsHost.actions.collect(LogsTabScrollCollector(entriesListState, followTailState))
    }

    /**
     * Once copyState turns "ok" or "err", it falls back to "idle" after 1.5 s. Switching to the
     * other value restarts the effect and the delay.
     */
    LaunchedEffect(copyState) {
        if (copyState != "idle") {
            delay(1500)
            copyState = "idle"
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Errors only toggle row
        Row(
            modifier = Modifier
                .padding(bottom = 8.dp)
                .height(18.dp)
                .clipToBounds()
                .clickable { viewModel.setLogsErrorsOnly(!errorsOnly) },
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The checkbox only draws errorsOnly and has no click handling. The enclosing row's
            // clickable writes the toggled value to the view model, and the new value comes back
            // through logsErrorsOnly.
            VuetifyCheckbox(checked = errorsOnly)
            Text(
                text = t("logs.errors_only"),
                style = mediumStyle(
                    fontSize = 13.sp,
                    color = if (errorsOnly) XbitColors.textActive else XbitColors.text,
                ),
            )
        }

        // Turning off the minimum interactive size stops Material3 from padding the clickable
        // Surfaces below to its 48dp touch target, so tabs and action buttons keep their compact
        // size.
        CompositionLocalProvider(LocalMinimumInteractiveComponentSize provides Dp.Unspecified) {
            // Log tabs
            Row(
                modifier = Modifier
                    .clip(XbitShapes.tabs)
                    .background(XbitColors.surface)
                    .border(1.dp, XbitColors.border, XbitShapes.tabs)
                    .padding(4.dp),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.Top,
            ) {
                LOG_TABS.forEach { tab ->
                    val errorCount = entries.count { it.category == tab.key && it.level == "error" }
                    LogTabButton(
                        label = tab.label,
                        selected = category == tab.key,
                        count = errorCount,
                        onClick = { category = tab.key },
                    )
                }
            }

            // Label, text colour and border all follow copyState. Any value other than "ok" or
            // "err" gets the idle look.
            val copyLabel = when (copyState) {
                "ok" -> t("logs.copied")
                "err" -> t("logs.copy_error")
                else -> t("logs.copy")
            }
            val copyButtonColor = when (copyState) {
                "ok" -> XbitColors.success
                "err" -> XbitColors.danger
                else -> XbitColors.textDim
            }
            val copyButtonBorder = when (copyState) {
                "ok" -> XbitColors.successBorder
                "err" -> XbitColors.danger.copy(alpha = 0.4f)
                else -> XbitColors.border
            }

            Row(
                modifier = Modifier.padding(top = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // The button is disabled while the filtered list is empty. The copied text follows
                // the on-screen order, newest first, one line per entry, for example "<time> WARN
                // <message>" for a "warn" entry. Empty joined text sets "err".
                LogActionButton(
                    text = copyLabel,
                    enabled = categoryEntries.isNotEmpty(),
                    labelColor = copyButtonColor,
                    borderColor = copyButtonBorder,
                    onClick = {
                        val text = displayedEntries.joinToString("\n") {
                            "${it.time} ${it.level.uppercase()} ${it.message}"
                        }
                        if (text.isNotEmpty()) {
                            clipboard.setText(AnnotatedString(text))
                            copyState = "ok"
                        } else {
                            copyState = "err"
                        }
                    },
                )
                // Clearing goes through the view model. The screen empties once the entries flow
                // emits again.
                LogActionButton(
                    text = t("logs.clear"),
                    onClick = { viewModel.clear() },
                )
            }
        }

        // Log output area
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .padding(top = 18.dp)
                .border(1.dp, XbitColors.border, XbitShapes.tabs),
            shape = XbitShapes.tabs,
            color = XbitColors.surface,
        ) {
            // This branch also shows when entries exist but the current tab or the errors-only
            // filter hides all of them.
            if (displayedEntries.isEmpty()) {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = t("logs.empty"),
                        style = mediumStyle(
                            fontSize = 12.sp,
                            color = XbitColors.textDim,
                        ),
                    )
                }
            } else {
                // entriesListState is remembered outside this branch, so the scroll position and
                // the effects above keep working while the empty-state view replaces the list.
                LazyColumn(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(horizontal = 16.dp, vertical = 12.dp),
                    state = entriesListState,
                ) {
                    val itemContent = LogItemContent(displayedEntries)
                    // Item keys are built from entry ids through the given lambda, so composed
                    // items stay tied to their entry when new ones are added at the top.
                    items(
                        count = displayedEntries.size,
                        key = ItemKeyFunction({ it.id }, displayedEntries),
                        contentType = ItemContentTypeFunction(DefaultContentType, displayedEntries),
                    ) { index -> itemContent(this, index) }
                }
            }
        }
    }
}

/**
 * Draws a 14dp box. When checked, it is a filled rounded square with a check mark; when unchecked,
 * it is an outlined rounded square.
 */
@Composable
private fun VuetifyCheckbox(checked: Boolean) {
    val borderColor = XbitColors.text.copy(alpha = 0.6f)
    val checkedBackground = XbitColors.surface
    val checkedColor = XbitColors.textActive
    Canvas(modifier = Modifier.size(14.dp)) {
        val cornerRadiusPx = 4.dp.toPx()
        val strokeWidthPx = 1.dp.toPx()
        if (checked) {
            drawRoundRect(
                color = checkedBackground,
                cornerRadius = CornerRadius(cornerRadiusPx),
            )

            val iconSizePx = 10.dp.toPx()
            // The mark's points use a 24-unit grid scaled to 10dp and centred. At density 2 the
            // canvas is 28px and the icon is 20px, so origin is 4 and scale is about 0.833. The
            // point (21, 7) then lands at about (21.5, 9.8).
            val scale = iconSizePx / 24f
            val origin = Offset((size.minDimension - iconSizePx) / 2f, (size.minDimension - iconSizePx) / 2f)

            // Maps one grid point into canvas pixels with the scale and origin computed above.
            fun icon(x: Float, y: Float): Offset = Offset(
                x = x * scale + origin.x,
                y = y * scale + origin.y,
            )

            // The six points enclose the outline of the check stroke, so the mark is filled as a
            // closed shape rather than drawn with a stroke.
            val path = Path().apply {
                moveTo(icon(9f, 16.17f).x, icon(9f, 16.17f).y)
                lineTo(icon(4.83f, 12f).x, icon(4.83f, 12f).y)
                lineTo(icon(3.41f, 13.41f).x, icon(3.41f, 13.41f).y)
                lineTo(icon(9f, 19f).x, icon(9f, 19f).y)
                lineTo(icon(21f, 7f).x, icon(21f, 7f).y)
                lineTo(icon(19.59f, 5.59f).x, icon(19.59f, 5.59f).y)
                close()
            }

            drawPath(
                path = path,
                color = checkedColor,
            )
        } else {
            // A stroke is centred on its path, so insetting by half its width keeps it inside the
            // canvas. At density 2 the stroke is 2px and the rect is 26×26 at (1, 1) with radius
            // 7, so the outer edge keeps the 8px corner.
            val strokeInset = strokeWidthPx / 2f
            drawRoundRect(
                color = borderColor,
                topLeft = Offset(strokeInset, strokeInset),
                size = Size(
                    width = size.width - strokeWidthPx,
                    height = size.height - strokeWidthPx,
                ),
                cornerRadius = CornerRadius(cornerRadiusPx - strokeInset),
                style = Stroke(width = strokeWidthPx),
            )
        }
    }
}

/**
 * Shades the selected tab and shows a red badge for a positive error count.
 */
@Composable
private fun LogTabButton(
    label: String,
    selected: Boolean,
    count: Int,
    onClick: () -> Unit,
) {
    val selectedBg = XbitColors.overlay07
    Surface(
        onClick = onClick,
        shape = XbitShapes.tab,
        color = if (selected) selectedBg else Color.Transparent,
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = label,
                style = boldStyle(
                    fontSize = 12.sp,
                    color = if (selected) XbitColors.textActive else XbitColors.textDim,
                ),
            )
            if (count > 0) {
                // Counts above 99 are capped: 150 shows "99+" and 7 shows "7".
                val badgeText = if (count > 99) "99+" else "$count"
                Box(
                    modifier = Modifier
                        .height(18.dp)
                        .widthIn(min = 18.dp)
                        .clip(XbitShapes.pill)
                        .background(XbitColors.dangerChipBg)
                        .padding(horizontal = 5.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = badgeText,
                        style = extraBoldStyle(
                            fontSize = 11.sp,
                            color = XbitColors.danger,
                        ),
                        lineHeight = 11.sp,
                        textAlign = TextAlign.Center,
                        maxLines = 1,
                    )
                }
            }
        }
    }
}

/**
 * A disabled button is drawn at half alpha, and enabled = false on the Surface blocks the click.
 * The label is upper-cased before drawing.
 */
@Composable
private fun LogActionButton(
    text: String,
    onClick: () -> Unit,
    enabled: Boolean = true,
    labelColor: Color = XbitColors.textDim,
    borderColor: Color = XbitColors.border,
) {
    Surface(
        onClick = onClick,
        modifier = Modifier.alpha(if (enabled) 1f else 0.5f),
        enabled = enabled,
        shape = XbitShapes.sm,
        color = Color.Transparent,
        border = androidx.compose.foundation.BorderStroke(1.dp, borderColor),
    ) {
        Text(
            text = text.uppercase(),
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
            style = buttonLabelStyle(labelColor, fontSize = 14.sp),
        )
    }
}

@Composable
internal fun LogLine(entry: LogEntry) {
    // Only "error" and "warn" get their own colour. Every other level, including unknown ones,
    // uses the normal text colour.
    val color = when (entry.level) {
        "error" -> XbitColors.danger
        "warn" -> XbitColors.warningLog
        else -> XbitColors.text
    }
    // The line height is 12 × 1.55 = 18.6sp. The line-break settings allow loose, phrase-level
    // breaks for long messages.
    val style = TextStyle(
        fontSize = 12.sp,
        fontFamily = FontFamily.Monospace,
        lineHeight = (12 * 1.55).sp,
        lineBreak = LineBreak(
            strategy = LineBreak.Strategy.Simple,
            strictness = LineBreak.Strictness.Loose,
            wordBreak = LineBreak.WordBreak.Phrase,
        ),
    )
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 2.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The time takes a fixed 64dp column on a single line that is clipped rather than wrapped,
        // so messages start at the same x on every row.
        Text(
            text = entry.time,
            modifier = Modifier.width(64.dp),
            style = style.copy(color = XbitColors.textDim),
            overflow = TextOverflow.Clip,
            softWrap = false,
            maxLines = 1,
        )
        // The message takes the remaining width and wraps onto as many lines as it needs.
        Text(
            text = entry.message,
            style = style.copy(color = color),
            modifier = Modifier.weight(1f)
        )
    }
}
