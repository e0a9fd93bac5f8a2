/*
 * Draws the provider header of the connection screen: a row of four equal-width icon buttons (add
 * with an import menu, delete, open provider, refresh) above a full-width selector listing the
 * providers. Every action goes out through the callbacks, and the only local state is whether the
 * import menu and the selector are open. While loading is true, all buttons and the selector are
 * disabled, and refresh shows a spinner. Text for the selected provider and each list entry comes
 * from providerLabel, which adds a host taken from the provider id for imported providers.
 */
package su.torvilia.app.ui.connection.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

import su.torvilia.app.domain.model.Provider
import su.torvilia.app.ui.components.SelectorDropdown
import su.torvilia.app.ui.components.XbitSpinner
import su.torvilia.app.ui.i18n.t
import su.torvilia.app.ui.theme.XbitColors
import su.torvilia.app.ui.theme.mediumStyle

/**
 * Ids of imported providers are expected to begin with this prefix, and the rest of the id is used
 * as the host in labels.
 */
private const val IMPORTED_PROVIDER_PREFIX = "imported:"

@Composable
fun ProviderHeaderRow(
    providers: List<Provider>,
    selectedProvider: Provider?,
    loading: Boolean,
    onSelect: (Provider) -> Unit,
    onImportFromClipboard: () -> Unit,
    onImportManual: () -> Unit,
    onDelete: () -> Unit,
    onOpenProvider: () -> Unit,
    onRefresh: () -> Unit,
) {
    // Both flags are remembered across recompositions and kept separate, so the selector and the
    // import menu open and close independently.
    var selectorExpanded by remember { mutableStateOf(false) }
    var importMenuExpanded by remember { mutableStateOf(false) }

    Column(
        modifier = Modifier.fillMaxWidth().padding(bottom = 12.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The Box anchors the DropdownMenu to the add button, and it carries the weight so
            // this button gets the same width as the other three.
            Box(modifier = Modifier.weight(1f)) {
                HeaderIconButton(
                    icon = Icons.Filled.Add,
                    enabled = !loading,
                    onClick = { importMenuExpanded = true },
                    modifier = Modifier.fillMaxWidth(),
                )
                DropdownMenu(
                    expanded = importMenuExpanded,
                    onDismissRequest = { importMenuExpanded = false },
                ) {
                    // Each item closes the menu before calling its callback, so the menu is
                    // already shut whatever the callback does next.
                    DropdownMenuItem(
                        text = { Text(t("connection.import_clipboard")) },
                        onClick = {
                            importMenuExpanded = false
                            onImportFromClipboard()
                        },
                    )
                    DropdownMenuItem(
                        text = { Text(t("connection.import_manual")) },
                        onClick = {
                            importMenuExpanded = false
                            onImportManual()
                        },
                    )
                }
            }

            HeaderIconButton(
                icon = Icons.Filled.Delete,
                enabled = !loading && selectedProvider != null,
                onClick = onDelete,
                modifier = Modifier.weight(1f),
            )

            // Opening the provider needs a selection that is not imported; the null check lets the
            // compiler smart-cast selectedProvider for the imported access.
            HeaderIconButton(
                icon = Icons.Filled.Storefront,
                enabled = !loading && selectedProvider != null && !selectedProvider.imported,
                onClick = onOpenProvider,
                modifier = Modifier.weight(1f),
            )

            // Passing loading here makes this the only button that swaps its icon for a spinner;
            // HeaderIconButton keeps it opaque but not clickable while loading.
            HeaderIconButton(
                icon = Icons.Filled.Refresh,
                enabled = !loading,
                onClick = onRefresh,
                modifier = Modifier.weight(1f),
                loading = loading,
            )
        }

        // The anchor shows the current selection, and the trailing lambda receives a modifier from
        // SelectorDropdown that is applied to every item.
        SelectorDropdown(
            expanded = selectorExpanded,
            onDismissRequest = { selectorExpanded = false },
            modifier = Modifier.fillMaxWidth(),
            anchor = {
                Surface(
                    onClick = { selectorExpanded = true },
                    modifier = Modifier
                        .fillMaxWidth()
                        .alpha(if (loading) 0.5f else 1f),
                    enabled = !loading,
                    shape = RoundedCornerShape(8.dp),
                    color = XbitColors.surface2,
                ) {
                    // With no selection, or a label that trims to empty, providerText is empty,
                    // and the placeholder text is shown in the dim colour instead.
                    val providerText = selectedProvider
                        ?.let { providerLabel(it) }
                        .orEmpty()
                    Text(
                        text = providerText.ifEmpty { t("connection.empty_dropdown") },
                        modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
                        style = mediumStyle(color = if (providerText.isEmpty()) XbitColors.textDim else XbitColors.text),
                    )
                }
            },
        ) { itemModifier ->
            if (providers.isEmpty()) {
                // For an empty list a single placeholder item only closes the selector and never
                // calls onSelect.
                DropdownMenuItem(
                    text = { Text(t("connection.no_providers")) },
                    onClick = { selectorExpanded = false },
                    modifier = itemModifier,
                )
            } else {
                providers.forEach { provider ->
                    DropdownMenuItem(
                        text = {
                            Text(text = providerLabel(provider), style = mediumStyle(color = XbitColors.text))
                        },
                        onClick = {
                            selectorExpanded = false
                            onSelect(provider)
                        },
                        modifier = itemModifier,
                    )
                }
            }
        }
    }
}

/**
 * Returns a host only for imported providers whose trimmed id starts with the prefix, e.g. "
 * imported:abc " trims to "imported:abc" and gives "abc"; a provider that is not imported, or an
 * id without the prefix, gives an empty string.
 */
private fun providerDisplayHost(provider: Provider): String {
    if (!provider.imported) return ""
    return provider.providerId
        .trim()
        .takeIf { it.startsWith(IMPORTED_PROVIDER_PREFIX) }
        ?.removePrefix(IMPORTED_PROVIDER_PREFIX)
        .orEmpty()
}

private fun providerLabel(provider: Provider): String {
    val name = provider.name.trim()
    val host = providerDisplayHost(provider)
    // With no host, no name, or a name equal to the host ignoring case, only one part is shown,
    // preferring the name: name "ABC" with host "abc" gives "ABC", and an empty name with host
    // "abc" gives "abc"; otherwise name "Home" and host "abc" give "Home (abc)".
    if (host.isEmpty() || name.isEmpty() || name.equals(host, ignoreCase = true)) return name.ifEmpty { host }
    return "$name ($host)"
}

/**
 * Fixed-height square-cornered action button; loading wins over enabled, so a loading button stays
 * fully opaque on the surface2 colour but cannot be clicked, while a disabled button that is not
 * loading is drawn at half alpha.
 */
@Composable
private fun HeaderIconButton(
    icon: ImageVector,
    enabled: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    loading: Boolean = false,
) {
    Surface(
        onClick = onClick,
        modifier = modifier.height(40.dp).alpha(if (enabled || loading) 1f else 0.5f),
        enabled = enabled && !loading,
        shape = RoundedCornerShape(8.dp),
        color = if (loading) XbitColors.surface2 else XbitColors.surface,
    ) {
        Box(contentAlignment = Alignment.Center, modifier = Modifier) {
            if (loading) {
                XbitSpinner(size = 14.dp, strokeWidth = 2.dp, color = XbitColors.textDim)
            } else {
                Icon(
                    imageVector = icon,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = XbitColors.text,
                )
            }
        }
    }
}
