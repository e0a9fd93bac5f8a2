/*
 * Draws a circular provider avatar that shows a downloaded logo when one loads and a tinted
 * verified-user icon otherwise. The loader comes from the application's Hilt entry point. Two
 * state holders decide which branch the Box draws. A launched effect restarts when the provider id
 * or version changes: it clears both states, suspends on the load, and then stores either the
 * bitmap or the fallback flag.
 */
package su.torvilia.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.VerifiedUser
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import dagger.hilt.android.EntryPointAccessors
import su.torvilia.app.di.ProviderAvatarEntryPoint
import su.torvilia.app.domain.model.Provider
import su.torvilia.app.ui.theme.XbitColors

@Composable
fun ProviderAvatar(
    provider: Provider,
    modifier: Modifier = Modifier,
    size: Dp = 52.dp,
) {
    val context = LocalContext.current
    // Keyed on context so the entry-point lookup runs once per context rather than on every
    // recomposition.
    val loader = remember(context) {
        EntryPointAccessors.fromApplication(
            context.applicationContext,
            ProviderAvatarEntryPoint::class.java,
        ).providerLogoLoader()
    }

    // Including version in the key gives a new version a fresh null holder, so the old logo is not
    // kept.
    val logo = remember(provider.providerId, provider.version) { mutableStateOf<ImageBitmap?>(null) }
    // Keyed on id only; a version change keeps this holder, but the effect resets it to false.
    val showFallback = remember(provider.providerId) { mutableStateOf(false) }

    LaunchedEffect(provider.providerId, provider.version) {
        // Clearing both first stops a previous provider's logo from showing while the new load is
        // pending.
        showFallback.value = false
        logo.value = null
        val bitmap = loader.load(provider)
        logo.value = bitmap
        // A null result (empty URL, HTTP failure, undecodable body) switches to the icon.
        showFallback.value = bitmap == null
    }

    Box(
        modifier = modifier.size(size).clip(CircleShape).background(XbitColors.successBtnBg),
        contentAlignment = Alignment.Center,
    ) {
        val bitmap = logo.value
        // The icon also shows during loading, because the bitmap is still null then.
        if (showFallback.value || bitmap == null) {
            Icon(
                imageVector = Icons.Filled.VerifiedUser,
                contentDescription = null,
                modifier = Modifier.size(size * 0.55f),
                tint = XbitColors.success,
            )
        } else {
            Image(
                bitmap = bitmap,
                contentDescription = provider.name,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        }
    }
}
