/*
 * Turns a package's launcher icon into a Compose bitmap on the IO dispatcher and keeps it in an
 * app-wide, thread-safe cache.
 */
package su.torvilia.app.ui.components

import android.content.Context
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.core.graphics.drawable.toBitmap
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Singleton
class AppIconLoader @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    private val cache = ConcurrentHashMap<String, ImageBitmap>()

    suspend fun load(packageName: String): ImageBitmap? = withContext(Dispatchers.IO) {
        // A cache hit returns at once. Any exception, such as an unknown package, becomes null and
        // is not cached, so it is retried on the next call.
        cache[packageName] ?: runCatching {
            val drawable = context.packageManager.getApplicationIcon(packageName)
            drawable.toBitmap().asImageBitmap().also { cache[packageName] = it }
        }.getOrNull()
    }
}
