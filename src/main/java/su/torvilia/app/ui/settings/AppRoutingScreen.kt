/*
 * Lets the user pick installed apps into a selection that the view model holds, showing picked
 * apps at the top and the rest below a search field. Three view-model flows supply the installed
 * apps, the selected package names and a loading flag, while the search text stays local. Both
 * visible lists are derived from these inputs with remember, so they are rebuilt only when one of
 * their keys changes. Tapping a row below calls addAppPackage, and tapping a row at the top calls
 * removeAppPackage; the row then moves once the selected flow emits again.
 */
package su.torvilia.app.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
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
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import java.util.Locale

import su.torvilia.app.domain.model.InstalledApp
import su.torvilia.app.ui.components.AppIcon
import su.torvilia.app.ui.components.XbitSpinner
import su.torvilia.app.ui.i18n.t
import su.torvilia.app.ui.theme.XbitColors
import su.torvilia.app.ui.theme.boldStyle
import su.torvilia.app.ui.theme.mediumStyle

/**
 * The caller supplies listState, and only the lower list of unselected apps uses it, so that
 * list's scroll position belongs to the caller rather than to this composable.
 */
@Composable
fun AppRoutingScreen(
    viewModel: SettingsViewModel,
    listState: LazyListState,
    onBack: () -> Unit
) {
    // With collectAsStateWithLifecycle, collection pauses while the lifecycle is below STARTED and
    // resumes with the latest value.
    val installedApps by viewModel.installedApps.collectAsStateWithLifecycle()
    val selected by viewModel.selectedAppPackages.collectAsStateWithLifecycle()
    val loading by viewModel.loadingApps.collectAsStateWithLifecycle()
    // The query lives only in this composition and is never passed to the view model, so filtering
    // happens entirely here.
    var query by remember { mutableStateOf("") }
    // This index lets the selected list find each app's label without scanning; if two apps share
    // a package name, associateBy keeps the last one.
    val installedByPackage = remember(installedApps) { installedApps.associateBy { it.packageName } }
    // A selected package that is not in the installed list still gets a row, with its package name
    // used as the label, so it can still be removed. Sorting by the lowercased label with
    // Locale.ROOT ignores case and the device locale: "zoom" and "Alpha" sort as Alpha, zoom.
    val selectedList = remember(selected, installedByPackage) {
        selected
           .map { packageName ->
                installedByPackage[packageName]
                    ?: InstalledApp(packageName = packageName, label = packageName)
            }
            .sortedBy { it.label.lowercase(Locale.ROOT) }
    }
    // Selected packages are dropped here, so each app appears in only one of the two lists.
    val filtered = remember(installedApps, selected, query) {
        // The query is trimmed and lowercased, and then matched as a substring of the label or the
        // package name: " Maps " becomes "maps" and matches a label of "Offline Maps". An empty or
        // blank query keeps every unselected app.
        val normalized = query.trim().lowercase(Locale.ROOT)
        installedApps
            .filter { it.packageName !in selected }
            .filter { app ->
                normalized.isEmpty() ||
                    app.label.lowercase(Locale.ROOT).contains(normalized) ||
                    app.packageName.lowercase(Locale.ROOT).contains(normalized)
            }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(
                onClick = onBack,
                content = AppRoutingScreenIcons.backIcon
            )
            Text(
                t("settings.app_routing_select_title"),
                modifier = Modifier.padding(start = 4.dp),
                style = boldStyle(20.sp, XbitColors.text)
            )
        }
        // The heading and list for selected apps are shown only when at least one app is selected.
        if (selectedList.isNotEmpty()) {
            Text(
                t("settings.app_routing_selected_title"),
                modifier = Modifier.padding(top = 12.dp, bottom = 8.dp),
                style = mediumStyle(12.sp, XbitColors.textDim)
            )
            // The 264dp cap keeps a long selection from pushing the search field and lower list
            // off screen; past that height this list scrolls on its own.
            LazyColumn(
                modifier = Modifier.heightIn(max = 264.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Package names act as stable item keys and must be unique within the list.
                items(selectedList, key = { it.packageName }) { app ->
                    AppRow(
                        app = app,
                        selected = true,
                        onClick = { viewModel.removeAppPackage(app.packageName) }
                    )
                }
            }
        }
        SearchField(query
            = query, onQueryChange = { query = it },
            modifier = Modifier.padding(top = 16.dp)
        )

        // weight(1f) gives this area the height left over in the Column, which gives the lazy list
        // inside it a bounded height.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .padding(top = 12.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // Branch order matters: the spinner wins while loading, so an empty list that has not
            // loaded yet does not show the empty message.
            when {
                loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    XbitSpinner(
                        size = 24.dp,
                        strokeWidth = 2.dp,
                        color = XbitColors.textDim
                    )
                }

                // This message covers both a query with no matches and the case where every
                // installed app is already selected.
                filtered.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text(t("settings.app_routing_empty"), style = mediumStyle(14.sp, XbitColors.textDim))
                }

                else -> LazyColumn(
                    state = listState,
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    items(filtered, key = { it.packageName }) { app ->
                        AppRow(
                            app = app,
                            selected = false,
                            onClick = { viewModel.addAppPackage(app.packageName) }
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun SearchField(query: String, onQueryChange: (String) -> Unit, modifier: Modifier = Modifier) {
    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(8.dp),
        color = XbitColors.surface2
    ) {
        // The placeholder and the text field share this Box, so the hint is drawn under the field
        // and only while the query is empty.
        Box(Modifier.padding(horizontal = 14.dp, vertical = 12.dp), contentAlignment = Alignment.TopStart) {
            if (query.isEmpty()) {
                Text(t("settings.app_routing_search"), style = mediumStyle(14.sp, XbitColors.textDim))
            }
            BasicTextField(
                value = query,
                onValueChange = onQueryChange,
                modifier = Modifier.fillMaxWidth(),
                textStyle = mediumStyle(14.sp, XbitColors.text),
                singleLine = true
            )
        }
    }
}

/**
 * The selected flag only adds the trailing close icon; what a tap does is decided entirely by the
 * onClick the caller passes in.
 */
@Composable
private fun AppRow(app: InstalledApp, selected: Boolean, onClick: () -> Unit) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(8.dp),
        color = XbitColors.surface2,
        onClick = onClick
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            AppIcon(packageName = app.packageName, size = 40.dp)
            // With weight(1f) the text column takes the remaining width, so long labels are
            // ellipsized instead of pushing the close icon out of the row.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    app.label,
                    style = mediumStyle(14.sp, XbitColors.text),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                Text(
                    app.packageName,
                    style = mediumStyle(11.sp, XbitColors.textDim),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
            if (selected) Icon(Icons.Filled.Close, contentDescription = null, tint = XbitColors.textDim)
        }
    }
}
