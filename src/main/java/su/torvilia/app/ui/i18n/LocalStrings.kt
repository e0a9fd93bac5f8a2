/*
 * Exposes Strings to composables through a composition local, with t shortcuts that read its
 * current value.
 */
package su.torvilia.app.ui.i18n

import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf

/**
 * Reading it with no provider throws.
 */
val LocalStrings = staticCompositionLocalOf<Strings> {
    error("Strings not provided")
}

@Composable
fun t(key: String) = LocalStrings.current.t(key)

@Composable
fun t(key: String, params: Map<String, String>) = LocalStrings.current.t(key, params)
