package su.torvilia.app.ui.navigation

import androidx.activity.ComponentActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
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
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalViewConfiguration
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import su.torvilia.app.ui.UpdateViewModel
import su.torvilia.app.ui.components.TvSidebarFooter
import su.torvilia.app.ui.i18n.t
import su.torvilia.app.ui.icons.powerOn
import su.torvilia.app.ui.logs.LogsBadgeViewModel
import su.torvilia.app.ui.theme.XbitAppBackground
import su.torvilia.app.ui.theme.XbitColors
import su.torvilia.app.ui.theme.mediumStyle
import su.torvilia.app.util.rememberIsTv

/** Side padding for the floating bottom bar. */
private val BottomBarSidePadding = 16.dp

/** Status dot size over the active tab. */
private val NavDotSize = 8.dp

/** Fixed sidebar width for the TV shell. Keeps icons column-aligned across labels. */
private val TvSidebarWidth = 200.dp

/** Horizontal inset for the sidebar menu column; the items inside still get their own
 *  [TvItemHorizontalPadding]. */
private val TvMenuHorizontalPadding = 8.dp

/** Top gap above the sidebar menu. */
private val TvMenuTopPadding = 12.dp

/** Per-item vertical gap between sidebar rows. */
private val TvItemGap = 4.dp

/** Per-item minHeight so the rows look uniform regardless of text size. */
private val TvItemMinHeight = 36.dp

/** Per-item inner horizontal padding. */
private val TvItemHorizontalPadding = 8.dp

/** Per-item inner vertical padding — zero so [TvItemMinHeight] governs each row's height
 *  directly; any non-zero padding stacks on top of the minHeight. */
private val TvItemVerticalPadding = 0.dp

/** Per-item label font size. */
private val TvItemFontSize = 14.sp

/** Letter-spacing per glyph (in em). */
private val TvItemLetterSpacing = 0.01.em

/** Gap between the sidebar item icon and its label. */
private val TvItemIconGap = 10.dp

/** Per-item corner radius for the focused pill. */
private val TvItemCorner = 8.dp

/** Offset of the accent dot relative to the icon's top-END corner. */
private val TvDotOffset = (-1).dp

/**
 * Root shell around the current screen. Chooses TV vs. phone layout; the TV layout has no
 * double-tap handling.
 *
 * **Badge driving:** Both shells read [NavBadges] via Hilt-resolved viewmodels. [UpdateViewModel]
 * and [LogsBadgeViewModel] are scoped to the host activity so their state survives the in-shell
 * route navigation. The phone bar shows [MainTab.SETTINGS] → green dot and [MainTab.LOGS] → red
 * dot; the TV sidebar only shows the LOGS dot. The CONNECTION tab never shows a dot.
 */
@Composable
fun MainShell(
    currentRoute: String,
    onTabSelected: (MainTab) -> Unit,
    onTabDoubleTapped: (MainTab) -> Unit = {},
    content: @Composable () -> Unit,
) {
    // The TV shell is not given onTabDoubleTapped, so double taps have no effect there.
    if (rememberIsTv()) {
        TvShell(
            currentRoute = currentRoute,
            onTabSelected = onTabSelected,
            content = content,
        )
    } else {
        PhoneShell(
            currentRoute = currentRoute,
            onTabSelected = onTabSelected,
            onTabDoubleTapped = onTabDoubleTapped,
            content = content,
        )
    }
}

@Composable
private fun PhoneShell(
    currentRoute: String,
    onTabSelected: (MainTab) -> Unit,
    onTabDoubleTapped: (MainTab) -> Unit,
    content: @Composable () -> Unit,
) {
    Box(modifier = Modifier.fillMaxSize()) {
        XbitAppBackground()
        // innerPadding includes the bottom bar's height, which keeps the screen content from
        // sliding under the floating bar.
        Scaffold(
            containerColor = Color.Transparent,  // background already rendered by XbitAppBackground
            bottomBar = { PhoneBottomBar(currentRoute = currentRoute, onTabSelected = onTabSelected, onTabDoubleTapped = onTabDoubleTapped) },
        ) { innerPadding ->
            Box(modifier = Modifier.fillMaxSize().padding(innerPadding)) {
                content()
            }
        }
    }
}

/**
 * Derives [NavBadges] from the update and log-badge viewmodels. Both viewmodels are
 * activity-scoped via the [androidx.activity.ComponentActivity]'s store.
 */
@Composable
private fun rememberNavBadges(): NavBadges {
    // This assumes the composition's context is a ComponentActivity itself. Any other context type
    // makes the cast throw.
    val activity = LocalContext.current as ComponentActivity
    val updateViewModel: UpdateViewModel = hiltViewModel(activity)
    val logsBadgeViewModel: LogsBadgeViewModel = hiltViewModel(activity)
    val updateInfo by updateViewModel.info.collectAsStateWithLifecycle()
    val hasLogErrors by logsBadgeViewModel.hasErrors.collectAsStateWithLifecycle()
    // An update that is available but has an empty url shows no Settings dot.
    return NavBadges(
        showUpdate = updateInfo.available && updateInfo.url.isNotEmpty(),
        showLogErrors = hasLogErrors,
    )
}

@Composable
private fun PhoneBottomBar(
    currentRoute: String,
    onTabSelected: (MainTab) -> Unit,
    onTabDoubleTapped: (MainTab) -> Unit,
) {
    val badges = rememberNavBadges()
    // Bar docked at the bottom. Background is transparent so the app background shows through.
    Surface(color = Color.Transparent) {
        // defaultMinSize is applied after the padding, so the 64dp minimum covers the inner
        // content area. The bar is at least 64 + 2 × 10 = 84dp tall, plus the navigation bar
        // inset.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(horizontal = BottomBarSidePadding, vertical = 10.dp)
                .defaultMinSize(minHeight = 64.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Every MainTab entry gets an equal-width cell, so adding an entry narrows all the
            // cells.
            MainTab.entries.forEach { tab ->
                val dotColor = phoneTabDotColor(tab, badges)
                PhoneBottomBarItem(
                    tab = tab,
                    selected = currentRoute == tab.route,
                    showDot = dotColor != null,
                    dotColor = dotColor ?: Color.Transparent,
                    onClick = { onTabSelected(tab) },
                    onDoubleClick = { onTabDoubleTapped(tab) },
                    modifier = Modifier.weight(1f),
                )
            }
        }
    }
}

/**
 * Bottom bar item: an icon inside a rounded pill (filled when [selected]) with a label below.
 * A second tap on the same tab within the system double-tap timeout calls [onDoubleClick]
 * instead of [onClick].
 *
 * When [showDot] is set, a small accent dot in [dotColor] sits over the top of the pill.
 */
@Composable
private fun PhoneBottomBarItem(
    tab: MainTab,
    selected: Boolean,
    showDot: Boolean,
    dotColor: Color,
    onClick: () -> Unit,
    onDoubleClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val iconTint = if (selected) XbitColors.textActive else XbitColors.text
    val labelColor = if (selected) XbitColors.textActive else XbitColors.textDim

    // Activity-scoped vm so the pending double-tap state survives route navigation.
    val activity = LocalContext.current as ComponentActivity
    // One instance is shared by every bar item, which is why lastTab is compared. A quick tap on a
    // different tab is treated as a plain first tap.
    val actionVm: PhoneTabActionViewModel = hiltViewModel(activity)
    val viewConfig = LocalViewConfiguration.current
    val doubleTapTimeoutMs = viewConfig.doubleTapTimeoutMillis

    // A second tap counts only when it hits the same tab as the last tap and lands within the
    // system double-tap timeout. With a 300 ms timeout, taps on LOGS at 1000 and 1250 ms make a
    // double tap, while taps at 1000 and 1400 ms make two single taps. Wall-clock time is used, so
    // a clock change between taps can skew the gap.
    val clickHandler = {
        val now = System.currentTimeMillis()
        val isSecondTap = actionVm.lastTab == tab && now - actionVm.lastTapAt <= doubleTapTimeoutMs
        if (isSecondTap) {
            // Clearing the state after a double tap means a quick third tap starts a new pair
            // instead of firing onDoubleClick again.
            actionVm.lastTapAt = 0L
            actionVm.lastTab = null
            onDoubleClick()
        } else {
            // The first tap always calls onClick right away, without waiting to see whether a
            // second tap follows. A double tap therefore fires onClick and then onDoubleClick.
            actionVm.lastTapAt = now
            actionVm.lastTab = tab
            onClick()
        }
    }

    Column(
        modifier = modifier
            .clip(RoundedCornerShape(16.dp))
            .clickable(onClick = clickHandler)
            .padding(horizontal = 6.dp, vertical = 6.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box {
            // When the tab is unselected, the pill is transparent rather than removed, so the icon
            // keeps the same size and position in both states.
            val pillColor = if (selected) XbitColors.overlay08 else Color.Transparent
            Surface(
                shape = RoundedCornerShape(16.dp),
                color = pillColor,
            ) {
                Icon(
                    tabIcon(tab),
                    contentDescription = null,
                    tint = iconTint,
                    modifier = Modifier.padding(horizontal = 18.dp, vertical = 6.dp),
                )
            }
            // Accent dot sits just inside the top-right corner of the pill.
            if (showDot) {
                // The 10dp end padding pulls the dot inside the pill's right edge. The pill's 18dp
                // horizontal icon padding leaves room for it there.
                Box(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(top = 2.dp, end = 10.dp)
                        .size(NavDotSize)
                        .clip(CircleShape)
                        .background(dotColor),
                )
            }
        }
        Text(
            text = t(tab.titleKey),
            maxLines = 1,
            softWrap = false,
            // Long translated labels are ellipsized to fit the equal-weight cell.
            overflow = TextOverflow.Ellipsis,
            textAlign = TextAlign.Center,
            style = mediumStyle(9.sp, labelColor),
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 4.dp),
        )
    }
}

@Composable
private fun TvShell(
    currentRoute: String,
    onTabSelected: (MainTab) -> Unit,
    content: @Composable () -> Unit,
) {
    val badges = rememberNavBadges()
    // Two-column layout: left sidebar holds the tab destinations; the right pane fills with
    // the active screen over the same background as the phone shell.
    Row(
        modifier = Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        TvSidebar(
            currentRoute = currentRoute,
            onTabSelected = onTabSelected,
            badges = badges,
        )
        // The right pane takes whatever width is left after the fixed 200dp sidebar. The app
        // background is drawn only in this pane, since the sidebar paints XbitColors.bg itself.
        Box(modifier = Modifier.weight(1f).fillMaxHeight()) {
            XbitAppBackground()
            content()
        }
    }
}

@Composable
private fun TvSidebar(
    currentRoute: String,
    onTabSelected: (MainTab) -> Unit,
    badges: NavBadges,
) {
    Column(
        modifier = Modifier
            .width(TvSidebarWidth)
            .fillMaxHeight()
            .background(XbitColors.bg)
            .drawBehind {
                // 1dp border along the right edge.
                val thickness = 1.dp.toPx()
                // The border is drawn inside the column's own bounds, at x = width - 1dp, so it
                // takes nothing from the 200dp width. Because drawBehind runs before
                // systemBarsPadding, both the background and the border span the full height,
                // including the system bar area. Only the children are inset.
                drawRect(
                    color = XbitColors.border,
                    topLeft = Offset(size.width - thickness, 0f),
                    size = Size(thickness, size.height),
                )
            }
            .systemBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Menu rows packed together at the top; the spacer below pushes the footer to the
        // bottom.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = TvMenuHorizontalPadding)
                .padding(top = TvMenuTopPadding),
            verticalArrangement = Arrangement.spacedBy(TvItemGap),
            horizontalAlignment = Alignment.Start,
        ) {
            // Red dot on Logs means "there are error-level events worth looking at".
            MainTab.entries.forEach { tab ->
                val dotColor = tvTabDotColor(tab, badges)
                SidebarItem(
                    tab = tab,
                    selected = currentRoute == tab.route,
                    showDot = dotColor != null,
                    dotColor = dotColor ?: Color.Transparent,
                    onClick = { onTabSelected(tab) },
                )
            }
        }
        // The weighted spacer takes all the leftover height, which pins the footer to the bottom
        // of the sidebar however many tabs there are.
        Spacer(Modifier.weight(1f))
        TvSidebarFooter()
    }
}

@Composable
private fun SidebarItem(
    tab: MainTab,
    selected: Boolean,
    showDot: Boolean,
    dotColor: Color,
    onClick: () -> Unit,
) {
    // Focus-aware highlight for D-pad navigation: a fill and border on the focused row.
    var focused by remember { mutableStateOf(false) }
    val focusBg = if (focused) XbitColors.overlay08 else Color.Transparent
    // A selected row that is not focused gets only the active tint. The fill and the border appear
    // only while the row is focused.
    val tint = if (selected || focused) XbitColors.textActive else XbitColors.text
    val shape = RoundedCornerShape(TvItemCorner)

    // Modifier order matters in this chain. clip comes before background and border so the fill is
    // rounded. onFocusChanged sits ahead of clickable so it sees the focus state of the focusable
    // inside clickable. Padding comes last so it falls inside the highlight and the click area.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .defaultMinSize(minHeight = TvItemMinHeight)
            .clip(shape)
            .background(focusBg)
            .then(
                if (focused) Modifier.border(1.dp, XbitColors.borderLight, shape) else Modifier,
            )
            .onFocusChanged { focused = it.isFocused }
            .clickable(onClick = onClick)
            .padding(horizontal = TvItemHorizontalPadding, vertical = TvItemVerticalPadding),
        horizontalArrangement = Arrangement.spacedBy(TvItemIconGap),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Icon is wrapped in a tight Box so the accent dot pins to its top-END corner
        // instead of the row's.
        Box {
            Icon(
                imageVector = tabIcon(tab),
                contentDescription = null,
                tint = tint,
            )
            if (showDot) {
                // The dot is aligned to the icon's top-end corner and shifted by TvDotOffset on
                // both axes. Modifier.offset mirrors x in right-to-left layouts.
                Box(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .offset(TvDotOffset, TvDotOffset)
                        .size(NavDotSize)
                        .clip(CircleShape)
                        .background(dotColor),
                )
            }
        }
        // Medium label style with a touch of letter-spacing.
        Text(
            text = t(tab.titleKey),
            style = mediumStyle(TvItemFontSize, tint).merge(
                TextStyle(letterSpacing = TvItemLetterSpacing),
            ),
        )
    }
}

/** Color for the small status dot over [tab]'s top, or null when no dot should be shown. */
private fun phoneTabDotColor(tab: MainTab, badges: NavBadges): Color? = when (tab) {
    // These are exhaustive whens with no else branch, so a new MainTab entry will not compile
    // until it has a dot rule and an icon.
    MainTab.SETTINGS -> if (badges.showUpdate) XbitColors.success else null
    MainTab.LOGS -> if (badges.showLogErrors) XbitColors.danger else null
    MainTab.CONNECTION -> null
}

/** TV sidebar dot color: only the LOGS tab gets a dot, and only when there are log errors. */
private fun tvTabDotColor(tab: MainTab, badges: NavBadges): Color? = when (tab) {
    MainTab.LOGS -> if (badges.showLogErrors) XbitColors.danger else null
    MainTab.SETTINGS, MainTab.CONNECTION -> null
}

private fun tabIcon(tab: MainTab) = when (tab) {
    MainTab.CONNECTION -> powerOn
    MainTab.SETTINGS -> Icons.Filled.Settings
    MainTab.LOGS -> Icons.Filled.Description
}
