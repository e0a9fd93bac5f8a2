/*
 * Builds the settings tab, in which a host composable picks one of three sub views (main list,
 * rule editor or app selector) from a saveable state value. All three sub views share one
 * SettingsViewModel. The main view reads the model's settings and geo-update flows and turns each
 * tap into a setter call, so the selected modes live in the model and the screen only mirrors
 * them. Opening rules or apps first tells the model which kind or mode to load, then switches the
 * sub view, and a back press or onBack returns to the main list. Tab actions from an
 * activity-scoped view model are collected for as long as the screen is composed and passed on
 * with every scroll state and the current sub view.
 */
package su.torvilia.app.ui.settings

import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import su.torvilia.app.domain.model.RoutingRulesKind
import su.torvilia.app.ui.components.AccountFooter
import su.torvilia.app.ui.components.PillOption
import su.torvilia.app.ui.components.PrivacyPolicyDialog
import su.torvilia.app.ui.components.XbitSpinner
import su.torvilia.app.ui.components.pillOptionContainerPadding
import su.torvilia.app.ui.components.pillOptionGap
import su.torvilia.app.ui.i18n.t
import su.torvilia.app.ui.navigation.PhoneTabActionViewModel
import su.torvilia.app.ui.theme.XbitCard
import su.torvilia.app.ui.theme.XbitColors
import su.torvilia.app.ui.theme.XbitShapes
import su.torvilia.app.ui.theme.linkStyle
import su.torvilia.app.ui.theme.mediumStyle
import su.torvilia.app.ui.theme.montserratBoldStyle
import su.torvilia.app.util.openUrl
import su.torvilia.app.util.rememberIsTv

@Composable
fun SettingsScreen() {
    // The same model instance is handed to every sub view, so a kind or mode chosen on the main
    // list is already set when the rules or apps screen reads it.
    val model: SettingsViewModel = hiltViewModel()
    val context = LocalContext.current
    // Scoped to the activity rather than to this screen, so it is shared with other callers that
    // ask for it the same way. The cast throws if the composition's context is not itself a
    // ComponentActivity.
    val tabActions: PhoneTabActionViewModel = hiltViewModel(context as ComponentActivity)
    val scrollState = rememberScrollState()
    val rulesScrollState = rememberScrollState()
    val appsListState = rememberLazyListState()
    // rememberSaveable keeps the open sub view across configuration changes, so a rotation while
    // editing rules stays on the rules screen.
    val subView = rememberSaveable { mutableStateOf(SettingsSubView.MAIN) }
    // The kind is kept here as well as in the model so DirectRulesScreen still receives it after
    // recreation. It defaults to DIRECT until a rules link is tapped.
    val rulesKind = rememberSaveable { mutableStateOf(RoutingRulesKind.DIRECT) }

    // The Unit key starts this collector once when the screen enters composition and cancels it
    // when the screen leaves. collect suspends for the flow's lifetime, so nothing after it in
    // this block would run.
    LaunchedEffect(Unit) {
        tabActions.actions.collect { action ->
            // Each sub view keeps its own scroll state, so the main list's position survives a
            // visit to rules or apps.
            scrollSettingsAfterTabSelection(action, scrollState, rulesScrollState, appsListState, subView)
        }
    }

    // Enabled only away from the main list, so on the main list the back press falls through to
    // whatever handler sits below this one.
    BackHandler(enabled = subView.value != SettingsSubView.MAIN) {
        subView.value = SettingsSubView.MAIN
    }

    when (subView.value) {
        // Each open callback updates the model before changing subView, so the target screen
        // composes with the model already pointed at the right kind or mode. Opening apps reloads
        // the installed list on every visit.
        SettingsSubView.MAIN -> SettingsMainScreen(
            model = model,
            scrollState = scrollState,
            onOpenRules = { kind ->
                rulesKind.value = kind
                model.openRules(kind)
                subView.value = SettingsSubView.RULES
            },
            onOpenApps = { mode ->
                model.openAppSelection(mode)
                model.loadInstalledApps()
                subView.value = SettingsSubView.APPS
            },
        )
        SettingsSubView.RULES -> DirectRulesScreen(
            viewModel = model,
            rulesKind = rulesKind.value,
            onBack = { subView.value = SettingsSubView.MAIN },
            scrollState = rulesScrollState,
        )
        SettingsSubView.APPS -> AppRoutingScreen(
            viewModel = model,
            listState = appsListState,
            onBack = { subView.value = SettingsSubView.MAIN },
        )
    }
}

/**
 * Lays out four cards (routing, app routing, tunnel, about) in one vertically scrolling column,
 * with an optional account footer and the privacy dialog.
 */
@Composable
private fun SettingsMainScreen(
    model: SettingsViewModel,
    scrollState: ScrollState,
    onOpenRules: (RoutingRulesKind) -> Unit,
    onOpenApps: (String) -> Unit,
) {
    val context = LocalContext.current
    // Collection pauses while the lifecycle is below STARTED, so no recompositions happen in the
    // background.
    val settingsState by model.settings.collectAsStateWithLifecycle()
    val geoUpdating by model.geoUpdating.collectAsStateWithLifecycle()
    // Modes are plain strings matched against literals below. A value that matches none of them
    // leaves no option highlighted.
    val routingMode = settingsState.routingMode
    val appRoutingMode = settingsState.appRoutingMode
    val preferredIp = settingsState.preferredIp
    // A plain remember, not rememberSaveable, so an open privacy dialog closes after a
    // configuration change.
    val privacyDialogShown = remember { mutableStateOf(false) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(scrollState)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        XbitCard(modifier = Modifier.fillMaxWidth()) {
            Column(
                modifier = Modifier.padding(18.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text(
                        text = t("settings.routing"),
                        style = montserratBoldStyle(16.sp, XbitColors.text),
                    )
                    Text(
                        text = t("settings.routing_choose_mode"),
                        style = mediumStyle(13.sp, XbitColors.textDim),
                    )
                }
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // These options act like a radio group. The highlight comes from routingMode,
                    // so after a tap it moves only once the model emits settings with the new
                    // value.
                    RoutingOption(
                        text = t("settings.routing_provider"),
                        active = routingMode == "provider",
                        onClick = { model.setRoutingMode("provider") },
                    )
                    RoutingOption(
                        text = t("settings.routing_disabled"),
                        active = routingMode == "disabled",
                        onClick = { model.setRoutingMode("disabled") },
                    )
                    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        RoutingOption(
                            text = t("settings.routing_custom_direct"),
                            active = routingMode == "custom_direct",
                            onClick = { model.setRoutingMode("custom_direct") },
                        )
                        // The rules link appears only under the active custom mode, and
                        // custom_direct opens the DIRECT list.
                        if (routingMode == "custom_direct") {
                            RulesLink(t("settings.routing_rules_link")) { onOpenRules(RoutingRulesKind.DIRECT) }
                        }
                    }
                    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        RoutingOption(
                            text = t("settings.routing_custom_proxy"),
                            active = routingMode == "custom_proxy",
                            onClick = { model.setRoutingMode("custom_proxy") },
                        )
                        // custom_proxy opens the PROXY list through the same link text.
                        if (routingMode == "custom_proxy") {
                            RulesLink(t("settings.routing_rules_link")) { onOpenRules(RoutingRulesKind.PROXY) }
                        }
                    }
                }
                HorizontalDivider(thickness = 1.dp, color = XbitColors.border)
                Column(
                    modifier = Modifier.padding(horizontal = 14.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // The block-rules link is shown in every routing mode, including provider and
                    // disabled.
                    Text(
                        text = t("settings.routing_block_link"),
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { onOpenRules(RoutingRulesKind.BLOCK) },
                        style = linkStyle(14.sp),
                    )
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                        // Clicks are disabled while geoUpdating is true, so this link cannot start
                        // a second update while one is running, and the spinner beside it shows
                        // progress.
                        Text(
                            text = t("settings.routing_geo_update_link"),
                            modifier = Modifier.clickable(enabled = !geoUpdating) { model.updateGeoFiles() },
                            style = linkStyle(14.sp),
                        )
                        if (geoUpdating) {
                            XbitSpinner(size = 14.dp, strokeWidth = 2.dp, color = XbitColors.textDim)
                        }
                    }
                }
            }
        }

        XbitCard(modifier = Modifier.fillMaxWidth()) {
            Column(
                modifier = Modifier.padding(18.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text(
                        text = t("settings.app_routing"),
                        style = montserratBoldStyle(16.sp, XbitColors.text),
                    )
                    Text(
                        text = t("settings.routing_choose_mode"),
                        style = mediumStyle(13.sp, XbitColors.textDim),
                    )
                }
                // App routing uses the strings off, bypass and only. The selected string is passed
                // unchanged to onOpenApps, which hands it to openAppSelection.
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    RoutingOption(
                        text = t("settings.app_routing_disabled"),
                        active = appRoutingMode == "off",
                        onClick = { model.setAppRoutingMode("off") },
                    )
                    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        RoutingOption(
                            text = t("settings.app_routing_bypass"),
                            active = appRoutingMode == "bypass",
                            onClick = { model.setAppRoutingMode("bypass") },
                        )
                        // The app selection link appears only under the active mode, so the
                        // selector always opens for the mode currently chosen.
                        if (appRoutingMode == "bypass") {
                            RulesLink(t("settings.app_routing_select_link")) { onOpenApps("bypass") }
                        }
                    }
                    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        RoutingOption(
                            text = t("settings.app_routing_only"),
                            active = appRoutingMode == "only",
                            onClick = { model.setAppRoutingMode("only") },
                        )
                        if (appRoutingMode == "only") {
                            RulesLink(t("settings.app_routing_select_link")) { onOpenApps("only") }
                        }
                    }
                }
            }
        }

        XbitCard(modifier = Modifier.fillMaxWidth()) {
            Column(
                modifier = Modifier.padding(18.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                Text(
                    text = t("settings.tunnel"),
                    style = montserratBoldStyle(16.sp, XbitColors.text),
                )
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(
                        text = t("settings.preferred_ip"),
                        style = mediumStyle(13.sp, XbitColors.textDim),
                    )
                    // A segmented pill container in which each option gets weight(1f), so the
                    // three choices split the width into equal thirds.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(XbitShapes.pill)
                            .background(XbitColors.surface)
                            .border(1.dp, XbitColors.border, XbitShapes.pill)
                            .padding(pillOptionContainerPadding),
                        horizontalArrangement = Arrangement.spacedBy(pillOptionGap),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // Values are ipv4, ipv6 and auto. Any other stored value leaves all three
                        // pills inactive.
                        PreferredIpOption(t("settings.preferred_ip_ipv4"), preferredIp == "ipv4", { model.setPreferredIp("ipv4") }, modifier = Modifier.weight(1f))
                        PreferredIpOption(t("settings.preferred_ip_ipv6"), preferredIp == "ipv6", { model.setPreferredIp("ipv6") }, modifier = Modifier.weight(1f))
                        PreferredIpOption(t("settings.preferred_ip_auto"), preferredIp == "auto", { model.setPreferredIp("auto") }, modifier = Modifier.weight(1f))
                    }
                }
            }
        }

        XbitCard(modifier = Modifier.fillMaxWidth()) {
            Column(
                modifier = Modifier.padding(18.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                Text(
                    text = t("settings.about"),
                    style = montserratBoldStyle(16.sp, XbitColors.text),
                )
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The row is skipped entirely when both site and version are empty, so no
                    // blank gap is left in the about card.
                    if (model.site.isNotEmpty() || model.version.isNotEmpty()) {
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.Top,
                        ) {
                            // The label is fixed text, and tapping it opens model.site through
                            // openUrl.
                            if (model.site.isNotEmpty()) {
                                Text(
                                    text = "xbit",
                                    modifier = Modifier.clickable { openUrl(context, model.site) },
                                    style = mediumStyle(14.sp, XbitColors.textDim),
                                )
                            }
                            if (model.version.isNotEmpty()) {
                                Text(
                                    text = "v${model.version}",
                                    style = mediumStyle(14.sp, XbitColors.textDim),
                                )
                            }
                        }
                    }
                    // The Xray-core line is hidden when the model reports an empty version.
                    if (model.xrayVersion.isNotEmpty()) {
                        Text(
                            text = "Xray-core v${model.xrayVersion}",
                            style = mediumStyle(14.sp, XbitColors.textDim),
                        )
                    }
                    Text(
                        text = t("privacy.title"),
                        modifier = Modifier.clickable { privacyDialogShown.value = true },
                        style = mediumStyle(14.sp, XbitColors.textDim),
                    )
                }
            }
        }

        // The account footer is left out on TV devices, as reported by rememberIsTv.
        if (!rememberIsTv()) {
            AccountFooter(modifier = Modifier.padding(top = 32.dp))
        }
    }

    // Shown outside the scrolling column, so the dialog is not laid out inside the scrolled
    // content and its visibility does not depend on scroll position.
    if (privacyDialogShown.value) {
        PrivacyPolicyDialog(onDismiss = { privacyDialogShown.value = false })
    }
}

/**
 * Padding is applied after clickable, so the whole full-width row including its 14 dp margins is
 * the touch target, not just the text glyphs.
 */
@Composable
private fun RulesLink(text: String, onClick: () -> Unit) {
    Text(
        text = text,
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 14.dp),
        style = linkStyle(14.sp),
    )
}

/**
 * Wraps PillOption with the same arguments so each preferred IP call site can pass its weight
 * modifier.
 */
@Composable
private fun PreferredIpOption(text: String, active: Boolean, onClick: () -> Unit, modifier: Modifier = Modifier) {
    PillOption(text = text, active = active, onClick = onClick, modifier = modifier)
}

/**
 * Keeps no selection state of its own, and active changes only the fill, border and text colours.
 * The caller's active flag decides which option looks selected.
 */
@Composable
private fun RoutingOption(text: String, active: Boolean, onClick: () -> Unit) {
    Surface(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        shape = XbitShapes.md,
        color = if (active) XbitColors.overlay08 else XbitColors.overlay02,
        border = BorderStroke(1.dp, if (active) XbitColors.borderLight else XbitColors.border),
    ) {
        Text(
            text = text,
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 12.dp),
            style = mediumStyle(color = if (active) XbitColors.textActive else XbitColors.textDim),
        )
    }
}
