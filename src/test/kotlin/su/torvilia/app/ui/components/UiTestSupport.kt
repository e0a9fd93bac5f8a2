/*
 * Shared helpers for the Compose component tests. testLocale is a Russian LocaleService over the
 * test application's assets, built once on first use. InApp wraps content in XbitTheme and
 * provides Strings for "ru" through LocalStrings, so components look up their text as they do in
 * the app. Tests look up the same keys through testLocale to find the nodes.
 */
package su.torvilia.app.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.test.core.app.ApplicationProvider
import kotlinx.serialization.json.Json
import su.torvilia.app.core.LocaleHolder
import su.torvilia.app.i18n.LocaleService
import su.torvilia.app.ui.i18n.LocalStrings
import su.torvilia.app.ui.i18n.Strings
import su.torvilia.app.ui.theme.XbitTheme

/** The app's strings (Russian) as the app provides them. */
val testLocale: LocaleService by lazy { LocaleService(ApplicationProvider.getApplicationContext(), LocaleHolder(), Json) }

/** Content inside the app's theme with its strings, as the app's root composable gives it. */
@Composable
fun InApp(content: @Composable () -> Unit) {
    XbitTheme {
        CompositionLocalProvider(LocalStrings provides Strings(testLocale, "ru"), content = content)
    }
}
