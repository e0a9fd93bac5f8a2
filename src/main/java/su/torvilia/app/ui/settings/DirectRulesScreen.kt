/*
 * Renders the editor for one kind of routing rules (direct, proxy or block) and wires it to
 * SettingsViewModel. The screen only reads state flows from the view model and sends user actions
 * back to it: picking a source, picking a server, editing text and saving. A source is either the
 * string "own" for the in-app list or a provider id. The server picker is usable only when a
 * provider is the source and its server list has loaded with at least one entry. The two private
 * dropdowns keep only their own open flag and report choices through callbacks.
 */
package su.torvilia.app.ui.settings

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import su.torvilia.app.domain.model.Provider
import su.torvilia.app.domain.model.RoutingRulesKind
import su.torvilia.app.ui.components.ButtonSize
import su.torvilia.app.ui.components.PillButton
import su.torvilia.app.ui.components.SelectorDropdown
import su.torvilia.app.ui.components.XbitSpinner
import su.torvilia.app.ui.i18n.t
import su.torvilia.app.ui.theme.XbitColors
import su.torvilia.app.ui.theme.boldStyle
import su.torvilia.app.ui.theme.mediumStyle

// ======================================================================
// Экран редактора правил маршрутизации (direct / proxy / block).
// ----------------------------------------------------------------------
// Источник списка выбирается дропдауном: «свои» (свой список в
// приложении) или список любого подключённого провайдера; для провайдера
// дополнительно выбирается сервер. Ниже — многострочное поле правил и
// кнопка «Сохранить», которая сохраняет текст и возвращает назад.
// ======================================================================
@Composable
fun DirectRulesScreen(
    viewModel: SettingsViewModel,
    rulesKind: RoutingRulesKind,
    onBack: () -> Unit,
    scrollState: ScrollState,
) {
    // Each flow is collected with lifecycle awareness, so the screen recomposes when any of these
    // values changes and stops collecting while the lifecycle is below started.
    val rulesText by viewModel.rulesText.collectAsStateWithLifecycle()
    val sourceKey by viewModel.sourceKey.collectAsStateWithLifecycle()
    val servers by viewModel.servers.collectAsStateWithLifecycle()
    val selectedServerIndex by viewModel.selectedServerIndex.collectAsStateWithLifecycle()
    val loadingServers by viewModel.loadingServers.collectAsStateWithLifecycle()
    val loadingProviderRules by viewModel.loadingProviderRules.collectAsStateWithLifecycle()
    val providers by viewModel.providers.collectAsStateWithLifecycle()

    // Only the rules field uses this style; copying the medium style keeps its size and colour and
    // swaps in the monospace family and a wider line height.
    val monoTextStyle = mediumStyle(13.sp, XbitColors.text).copy(
        fontFamily = FontFamily.Monospace,
        lineHeight = 19.5.sp, // 1.5 × размер шрифта
    )

    // Children are stacked top to bottom. The rules Surface takes weight 1f, so it fills the
    // height left between the selectors and the Save button. That button saves the current
    // rulesText before calling onBack.
    Column(
        modifier = Modifier.fillMaxSize().padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Заголовок + Назад.
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack, content = DirectRulesScreenParts.backIcon)
            // The when has no else branch, so a new RoutingRulesKind value will not compile until
            // it gets its own title key here and its own hint key below.
            val titleKey = when (rulesKind) {
                RoutingRulesKind.DIRECT -> "settings.routing_direct_title"
                RoutingRulesKind.PROXY -> "settings.routing_proxy_title"
                RoutingRulesKind.BLOCK -> "settings.routing_block_title"
            }
            Text(t(titleKey), style = boldStyle(20.sp, XbitColors.text), modifier = Modifier.padding(start = 4.dp))
        }
        val hintKey = when (rulesKind) {
            RoutingRulesKind.DIRECT -> "settings.routing_direct_hint"
            RoutingRulesKind.PROXY -> "settings.routing_proxy_hint"
            RoutingRulesKind.BLOCK -> "settings.routing_block_hint"
        }
        Text(
            t(hintKey),
            style = mediumStyle(13.sp, XbitColors.textDim),
            modifier = Modifier.padding(top = 12.dp),
        )

        // Селекторы-дропдауны: источник списка и (при выборе
        // провайдера) сервер этого провайдера.
        Column(
            modifier = Modifier.padding(top = 16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Text(t("settings.routing_direct_provider"), style = mediumStyle(12.sp, XbitColors.textDim))
            // "own" marks the app's own list. For a provider, the label is its name. If the name
            // is blank or the key matches no connected provider, the raw key is shown, so a key
            // "p1" with no matching provider displays "p1".
            val sourceLabel = if (sourceKey == "own") {
                t("settings.routing_direct_use_own")
            } else {
                providers.firstOrNull { it.providerId == sourceKey }?.name?.takeIf { it.isNotBlank() } ?: sourceKey
            }
            // The source cannot be changed while provider rules are loading, so a new source can
            // only be picked once the current load ends.
            DirectSourceDropdown(
                currentLabel = sourceLabel,
                providers = providers,
                enabled = !loadingProviderRules,
                onSelect = { viewModel.selectDirectSource(it) },
            )
            // All three conditions must hold: a provider rather than "own" is selected, the server
            // list is not loading, and it has at least one entry. A provider with zero servers
            // therefore leaves the picker disabled.
            val serversEnabled = sourceKey != "own" && !loadingServers && servers.isNotEmpty()
            Text(t("settings.routing_direct_server"), style = mediumStyle(12.sp, XbitColors.textDim))
            // The label is the name of the server whose index equals selectedServerIndex. With no
            // selection or no match, it falls back to the "server" caption text. The picker is
            // also disabled while provider rules load.
            DirectServerDropdown(
                currentLabel = servers.firstOrNull { it.index == selectedServerIndex }?.name
                    ?: t("settings.routing_direct_server"),
                servers = servers,
                enabled = serversEnabled && !loadingProviderRules,
                loading = loadingServers,
                onSelect = { viewModel.selectDirectServer(it) },
            )
        }

        // Список правил — охватывает всё оставшееся место до кнопки Save.
        Surface(
            shape = RoundedCornerShape(8.dp),
            color = XbitColors.surface2,
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .padding(top = 16.dp, bottom = 16.dp),
        ) {
            // Draw order matters here. The placeholder comes first so the text field lies on top
            // of it, and the spinner comes last so it shows over the text.
            Box(modifier = Modifier.fillMaxSize()) {
                // Плейсхолдер поверх пустого поля.
                if (rulesText.isEmpty()) {
                    // Shown only while the text is empty. It uses the same padding as the field,
                    // so it sits where the first typed character will appear.
                    Text(
                        t("settings.routing_direct_placeholder"),
                        style = mediumStyle(13.sp, XbitColors.textDim),
                        modifier = Modifier.padding(horizontal = 14.dp, vertical = 12.dp),
                    )
                }
                // Each edit goes straight to updateRulesText. The field displays only what
                // rulesText emits back, so typed text appears once the view model updates it.
                // Scrolling uses the caller's scrollState, so the scroll position is held outside
                // this screen.
                BasicTextField(
                    value = rulesText,
                    onValueChange = viewModel::updateRulesText,
                    textStyle = monoTextStyle,
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(horizontal = 14.dp, vertical = 12.dp)
                        .verticalScroll(scrollState),
                )
                // A small spinner appears in the top-right corner while a provider's rules load;
                // the field stays editable.
                if (loadingProviderRules) {
                    Box(
                        modifier = Modifier.fillMaxSize().padding(8.dp),
                        contentAlignment = Alignment.TopEnd,
                    ) {
                        XbitSpinner(size = 16.dp, strokeWidth = 2.dp, color = XbitColors.textDim)
                    }
                }
            }
        }

        // Сохранить и вернуться назад.
        PillButton(
            text = t("common.save"),
            color = XbitColors.success,
            onClick = {
                viewModel.saveRules(rulesText)
                onBack()
            },
            size = ButtonSize.Large,
        )
    }
}

/**
 * The first item always selects "own", followed by one item per provider in list order. A provider
 * is labelled by its name, or by its providerId when the name is blank. Picking any item closes
 * the menu, then reports the choice.
 */
@Composable
private fun DirectSourceDropdown(
    currentLabel: String,
    providers: List<Provider>,
    enabled: Boolean,
    onSelect: (String) -> Unit,
) {
    // The open flag is local and kept across recompositions by remember. It is reset on dismiss
    // and on every selection.
    var expanded by remember { mutableStateOf(false) }
    SelectorDropdown(
        expanded = expanded,
        onDismissRequest = { expanded = false },
        modifier = Modifier.fillMaxWidth(),
        anchor = {
            Surface(
                shape = RoundedCornerShape(8.dp),
                color = XbitColors.surface2,
                onClick = { expanded = true },
                enabled = enabled,
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text(
                    currentLabel,
                    style = mediumStyle(color = XbitColors.text),
                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
                )
            }
        },
    ) { itemMod ->
        DropdownMenuItem(
            text = DirectRulesScreenParts.useOwnLabel,
            onClick = { expanded = false; onSelect("own") },
            modifier = itemMod,
        )
        // Each item passes its providerId to onSelect, the same key the screen later matches to
        // build the source label.
        providers.forEach { p ->
            DropdownMenuItem(
                text = { Text(p.name.ifBlank { p.providerId }, style = mediumStyle(color = XbitColors.text)) },
                onClick = { expanded = false; onSelect(p.providerId) },
                modifier = itemMod,
            )
        }
    }
}

/**
 * Lists servers in the given order and reports the chosen server's index through onSelect. A blank
 * name is shown as "#" plus the index, so index 3 shows "#3".
 */
@Composable
private fun DirectServerDropdown(
    currentLabel: String,
    servers: List<DirectRoutingServer>,
    enabled: Boolean,
    loading: Boolean,
    onSelect: (Int?) -> Unit,
) {
    // Opening is guarded twice: the anchor Surface is disabled, and its click handler also checks
    // enabled before setting the flag.
    var expanded by remember { mutableStateOf(false) }
    SelectorDropdown(
        expanded = expanded,
        onDismissRequest = { expanded = false },
        modifier = Modifier.fillMaxWidth(),
        anchor = {
            Surface(
                shape = RoundedCornerShape(8.dp),
                color = if (enabled) XbitColors.surface2 else XbitColors.surface,
                onClick = { if (enabled) expanded = true },
                enabled = enabled,
                modifier = Modifier.fillMaxWidth(),
            ) {
                // The label takes weight 1f, which pushes the optional spinner to the right edge
                // of the anchor.
                Row(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The text dims when the picker is disabled, matching the plainer surface
                    // colour of a disabled anchor.
                    Text(
                        currentLabel,
                        style = mediumStyle(color = if (enabled) XbitColors.text else XbitColors.textDim),
                        modifier = Modifier.weight(1f),
                    )
                    // The spinner depends only on loading, not on enabled, so it shows while
                    // servers load even though the picker is disabled then.
                    if (loading) XbitSpinner(size = 14.dp, strokeWidth = 2.dp, color = XbitColors.textDim)
                }
            }
        },
    ) { itemMod ->
        servers.forEach { srv ->
            DropdownMenuItem(
                text = { Text(srv.name.ifBlank { "#${srv.index}" }, style = mediumStyle(color = XbitColors.text)) },
                onClick = { expanded = false; onSelect(srv.index) },
                modifier = itemMod,
            )
        }
    }
}
