/*
 * Wraps content in MaterialTheme with one fixed dark colour scheme and the Montserrat Typography,
 * then makes bodyMedium the default text style.
 */
package su.torvilia.app.ui.theme

import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider

/**
 * Roles not set here keep darkColorScheme's defaults.
 */
private val XbitDarkScheme = darkColorScheme(
    primary = XbitColors.primary,
    onPrimary = XbitColors.textActive,
    secondary = XbitColors.secondary,
    onSecondary = XbitColors.text,
    background = XbitColors.bg,
    onBackground = XbitColors.text,
    surface = XbitColors.surface,
    onSurface = XbitColors.text,
    surfaceVariant = XbitColors.surface2,
    onSurfaceVariant = XbitColors.text,
    error = XbitColors.danger,
    onError = XbitColors.text,
)

@Composable
fun XbitTheme(
    content: @Composable () -> Unit,
) {
    MaterialTheme(
        colorScheme = XbitDarkScheme,
        typography = Typography,
    ) {
        // Must sit inside MaterialTheme, which provides its own default text style; this inner
        // provider overrides it for content.
        CompositionLocalProvider(LocalTextStyle provides Typography.bodyMedium) {
            content()
        }
    }
}
