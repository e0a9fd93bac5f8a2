/*
 * Refreshes geo data by calling GeoAssets.update with the application context, its filesDir, the
 * injected OkHttpClient and the logger.
 */
package su.torvilia.app.domain.usecase

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import su.torvilia.app.core.AppLogger
import su.torvilia.app.vpn.GeoAssets
import javax.inject.Inject

class UpdateGeoDataUseCase @Inject constructor(
    @ApplicationContext private val context: Context,
    private val client: OkHttpClient,
    private val logger: AppLogger
) {
    suspend operator fun invoke() {
        // Moves the call onto Dispatchers.IO so the caller's thread is not held while it runs;
        // invoke suspends until it returns.
        withContext(Dispatchers.IO) {
            GeoAssets.update(context, context.filesDir, client, logger)
        }
    }
}
