/*
 * Shows an installed app's launcher icon in a rounded square, getting the bitmap from the shared
 * loader reached through the application's Hilt entry point. Whenever the package name changes,
 * the state is reset and the load runs again. A dim robot icon is shown while loading or when no
 * icon is found.
 */
package su.torvilia.app.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Android
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import dagger.hilt.android.EntryPointAccessors
import su.torvilia.app.di.AppIconEntryPoint
import su.torvilia.app.ui.theme.XbitColors

@Composable
fun AppIcon(
    packageName: String,
    modifier: Modifier = Modifier,
    size: Dp = 40.dp,
) {
    val context = LocalContext.current
    // Keyed on the context, so the entry point is looked up once rather than on every
    // recomposition.
    val loader = remember(context) {
        EntryPointAccessors.fromApplication(
            context.applicationContext, AppIconEntryPoint::class.java,
        ).appIconLoader()
    }
    // Keyed on packageName, so a new package starts with empty state instead of keeping the
    // previous app's bitmap.
    val bitmap = remember(packageName) { mutableStateOf<androidx.compose.ui.graphics.ImageBitmap?>(null) }
    val fallback = remember(packageName) { mutableStateOf(false) }
    LaunchedEffect(packageName) {
        // Clearing both values first makes the placeholder appear while the new load runs.
        fallback.value = false
        bitmap.value = null
        val loaded = loader.load(packageName)
        bitmap.value = loaded
        fallback.value = loaded == null
    }
    Box(
        modifier = modifier
            .size(size)
            .clip(RoundedCornerShape(8.dp))
            .background(XbitColors.surface2),
        contentAlignment = Alignment.Center,
    ) {
        val ib = bitmap.value
        // A null bitmap and a failed load both show the placeholder, so a load still in progress
        // and a finished failure look the same.
        if (fallback.value || ib == null) {
            Icon(
                imageVector = Icons.Filled.Android,
                contentDescription = null,
                modifier = Modifier.size(size * 0.55f),
                tint = XbitColors.textDim,
            )
        } else {
            Image(
                bitmap = ib,
                contentDescription = null,
                contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxSize(),
            )
        }
    }
}
