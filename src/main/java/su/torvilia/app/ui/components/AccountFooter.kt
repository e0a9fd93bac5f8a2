/*
 * Two Compose footers for the account area, one for the small screen and one for the TV sidebar,
 * plus the sync status line they can share. Each footer reads the update state from an
 * UpdateViewModel scoped to the activity and the email from an AccountViewModel. It then shows an
 * update button only when an update with a URL is available, followed by the email row, a logout
 * button and the language switcher. The TV footer also draws a top border and adds a brand block
 * that ends with the sync status read from SyncViewModel.
 */
package su.torvilia.app.ui.components

import androidx.activity.ComponentActivity
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import su.torvilia.app.R
import su.torvilia.app.domain.model.AppUpdateState
import su.torvilia.app.ui.AccountViewModel
import su.torvilia.app.ui.SyncViewModel
import su.torvilia.app.ui.UpdateViewModel
import su.torvilia.app.ui.i18n.t
import su.torvilia.app.ui.theme.XbitColors
import su.torvilia.app.ui.theme.extraBoldStyle
import su.torvilia.app.ui.theme.mediumStyle

/**
 * Vertical gap between the stacked items of the small-screen footer.
 */
private val ItemSpacing = 8.dp

// TV sidebar footer sizing.
private val TvFooterPadding = 12.dp
private val TvFooterGap = 8.dp
private val TvFooterTopMargin = 8.dp
/**
 * Pushes the brand block 24dp below the language switcher, on top of the normal 8dp footer gap.
 */
private val TvBrandBlockTopMargin = 24.dp
private val TvBrandBlockGap = 4.dp
private val TvBrandGap = 8.dp
private val TvBrandLogoSize = 14.dp
private val TvBrandFontSize = 14.sp
private val TvEmailFontSize = 12.sp
private val TvSyncFontSize = 10.sp

// Email row sizing.
private val EmailIconSize = 16.dp
private val EmailIconGap = 8.dp
/**
 * Multiplied into the alpha of textDim for the person icon only, so the icon sits slightly fainter
 * than the email text.
 */
private val EmailIconOpacity = 0.9f

/** Bottom footer for the small screen: optional update button, email row, logout, language switcher. */
@Composable
fun AccountFooter(modifier: Modifier = Modifier) {
    // The `as` cast throws if the composition's context is not a ComponentActivity, so this footer
    // must be hosted directly by one.
    val activity = LocalContext.current as ComponentActivity
    val accountVm = hiltViewModel<AccountViewModel>()
    // Passing the activity as owner ties the UpdateViewModel to the activity's ViewModelStore.
    // Both footers and every destination then see the same download progress rather than a fresh
    // copy per screen.
    val updateVm = hiltViewModel<UpdateViewModel>(activity)
    // Collection pauses while the lifecycle is below STARTED and resumes with the latest value.
    val info by updateVm.info.collectAsStateWithLifecycle()
    val downloadState by updateVm.downloadState.collectAsStateWithLifecycle()
    val updateLabel = updateButtonLabel(downloadState)
    // True while downloading or installing, which disables the button so a second tap cannot start
    // the update again. In the Idle, Ready and Failed states the button stays tappable.
    val updateBusy = downloadState is AppUpdateState.Downloading ||
        downloadState is AppUpdateState.Installing
    // A null email becomes an empty string, which AccountEmailRow then shows as the guest label.
    val email = accountVm.email().orEmpty()
    // Update (only when available), email row, logout, langs.
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(ItemSpacing),
        horizontalAlignment = Alignment.Start,
    ) {
        // An update flagged as available but with an empty URL is hidden, so the button only
        // appears when there is something to download.
        if (info.available && info.url.isNotEmpty()) {
            FooterButton(
                text = updateLabel,
                color = XbitColors.success,
                icon = Icons.Filled.Download,
                onClick = { updateVm.onUpdateClick() },
                enabled = !updateBusy,
            )
        }
        // Uses 14sp here, while the TV footer passes its smaller 12sp size.
        AccountEmailRow(email = email, fontSize = 14.sp)
        FooterButton(
            text = t("nav.logout"),
            color = XbitColors.danger,
            icon = Icons.AutoMirrored.Filled.Logout,
            onClick = { accountVm.logout() },
        )
        // The language switcher always comes last in the small footer.
        LangSwitcher()
    }
}

/** TV sidebar footer for the large layout. Email row lives in the sidebar footer here. */
@Composable
fun TvSidebarFooter(modifier: Modifier = Modifier) {
    val activity = LocalContext.current as ComponentActivity
    val accountVm = hiltViewModel<AccountViewModel>()
    // Same activity scoping as the small footer, so switching layouts keeps an ongoing download's
    // state.
    val updateVm = hiltViewModel<UpdateViewModel>(activity)
    val info by updateVm.info.collectAsStateWithLifecycle()
    val downloadState by updateVm.downloadState.collectAsStateWithLifecycle()
    val updateLabel = updateButtonLabel(downloadState)
    val updateBusy = downloadState is AppUpdateState.Downloading ||
        downloadState is AppUpdateState.Installing
    // Read on each recomposition of this footer, so the row follows whatever AccountViewModel
    // currently reports.
    val email = accountVm.email().orEmpty()
    // Update (only when available), email row, logout, langs, then the brand block.
    // A 1dp border line is drawn along the top edge of the footer.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(top = TvFooterTopMargin)
            .drawBehind {
                // The modifier order matters here. The 8dp top margin is applied before
                // drawBehind, so the 1dp line sits 8dp below the footer's top edge. The 12dp inner
                // padding comes after, so the line spans the full width above the padded content.
                // The 1dp height is converted to pixels at the current density.
                drawRect(
                    color = XbitColors.border,
                    topLeft = Offset.Zero,
                    size = Size(size.width, 1.dp.toPx()),
                )
            }
            .padding(TvFooterPadding),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(TvFooterGap),
    ) {
        // Same rule as the small footer: hidden unless the update is available and has a non-empty
        // URL.
        if (info.available && info.url.isNotEmpty()) {
            FooterButton(
                text = updateLabel,
                color = XbitColors.success,
                icon = Icons.Filled.Download,
                onClick = { updateVm.onUpdateClick() },
                enabled = !updateBusy,
                size = ButtonSize.Sidebar,
            )
        }
        AccountEmailRow(email = email, fontSize = TvEmailFontSize)
        FooterButton(
            text = t("nav.logout"),
            color = XbitColors.danger,
            icon = Icons.AutoMirrored.Filled.Logout,
            onClick = { accountVm.logout() },
            size = ButtonSize.Sidebar,
        )
        // The switcher sits centered here because the outer column aligns its children
        // horizontally centered.
        LangSwitcher()
        Column(
            modifier = Modifier.fillMaxWidth().padding(top = TvBrandBlockTopMargin),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(TvBrandBlockGap),
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(TvBrandGap),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The logo has no content description because the "xbit" text beside it already
                // names the brand.
                Image(
                    painter = painterResource(R.drawable.xbit),
                    contentDescription = null,
                    modifier = Modifier.size(TvBrandLogoSize),
                    contentScale = ContentScale.Fit,
                )
                // The em units scale with the 14sp font: the letter spacing becomes 0.56sp and the
                // line height 14sp, which keeps the text no taller than the logo.
                Text(
                    text = "xbit",
                    style = extraBoldStyle(TvBrandFontSize, XbitColors.text).merge(
                        TextStyle(letterSpacing = 0.04.em, lineHeight = 1.em),
                    ),
                )
            }
            // Filling the width lets the default centered alignment place the status across the
            // whole sidebar.
            SyncStatusText(
                modifier = Modifier.fillMaxWidth(),
                fontSize = TvSyncFontSize,
            )
        }
    }
}

/** Label for the update button by download state. */
@Composable
private fun updateButtonLabel(state: AppUpdateState): String = when (state) {
    is AppUpdateState.Downloading -> t("nav.update_progress", mapOf("percent" to state.percent.toString()))
    is AppUpdateState.Ready, is AppUpdateState.Installing -> t("nav.update")
    is AppUpdateState.Idle, is AppUpdateState.Failed -> t("nav.update_download")
}

/** Email row: 16dp person icon + medium-weight text in textDim. */
@Composable
private fun AccountEmailRow(email: String, fontSize: TextUnit) {
    // The 4dp side inset keeps the icon and text off the footer edges.
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(EmailIconGap),
    ) {
        Icon(
            imageVector = Icons.Filled.Person,
            contentDescription = null,
            modifier = Modifier.size(EmailIconSize),
            tint = XbitColors.textDim.copy(alpha = EmailIconOpacity),
        )
        // weight(1f) hands the text all the width left after the icon. A long email is cut with an
        // ellipsis on one line instead of wrapping or pushing the row wider.
        Text(
            text = email.ifEmpty { t("auth.guest") },
            modifier = Modifier.weight(1f),
            style = mediumStyle(fontSize, XbitColors.textDim),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}

/** Shared sync status line. */
@Composable
fun SyncStatusText(
    modifier: Modifier = Modifier,
    textAlign: TextAlign = TextAlign.Center,
    fontSize: TextUnit = 11.sp,
) {
    // Without an explicit owner, the SyncViewModel comes from the nearest ViewModelStoreOwner in
    // the composition.
    val syncVm = hiltViewModel<SyncViewModel>()
    val status by syncVm.status.collectAsStateWithLifecycle()
    // The status value is passed to t as a translation key, so SyncViewModel must emit keys rather
    // than display text.
    Text(
        text = t(status),
        modifier = modifier,
        textAlign = textAlign,
        style = mediumStyle(fontSize = fontSize, color = XbitColors.textDim),
    )
}
