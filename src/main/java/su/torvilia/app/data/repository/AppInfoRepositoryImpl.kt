/*
 * Asks the server for the newest Android version and reports whether it is newer than the app's
 * own version. checkUpdate runs on the IO dispatcher, takes its base URL from the probe service,
 * posts to the version endpoint and reads version, url, sha256 and size from the response data. An
 * empty URL, a thrown request error or an unsuccessful response each yield a VersionInfo holding
 * only the current version.
 */
package su.torvilia.app.data.repository

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject

import su.torvilia.app.core.AppLogger
import su.torvilia.app.core.Constants
import su.torvilia.app.data.api.HttpApiClient
import su.torvilia.app.data.api.ProbeService
import su.torvilia.app.data.api.apiRunCatching
import su.torvilia.app.data.api.long
import su.torvilia.app.data.api.stringField
import su.torvilia.app.domain.model.VersionInfo
import su.torvilia.app.domain.repository.AppInfoRepository

@Singleton
class AppInfoRepositoryImpl @Inject constructor(
    private val client: HttpApiClient,
    private val probe: ProbeService,
    private val logger: AppLogger,
) : AppInfoRepository {

    override suspend fun checkUpdate(): VersionInfo = withContext(Dispatchers.IO) {
        val baseUrl = probe.url()
        val fallback = VersionInfo(current = Constants.APP_VERSION)
        // With no base URL, no request is made.
        if (baseUrl.isEmpty()) return@withContext fallback

        logger.info("version", "check")
        val resp = apiRunCatching {
            client.postJson("$baseUrl/version/android", null, false)
        }.getOrElse {
            logger.error("version", "check_failed", it.message.orEmpty())
            return@withContext fallback
        }

        if (!resp.success) {
            logger.warn("version", "not_success", resp.msg)
            return@withContext fallback
        }

        val latest = resp.data.stringField("version").trim()
        val url = resp.data.stringField("url").trim()
        val sha256 = resp.data.stringField("sha256").trim()
        // Size is read only when the data is a JSON object; otherwise it stays 0.
        val size = (resp.data as? JsonObject)?.long("size") ?: 0L
        val hasUpdate = versionGreater(latest, Constants.APP_VERSION)

        logger.info("version", "current", "current=${Constants.APP_VERSION} latest=$latest available=$hasUpdate")
        VersionInfo(
            current = Constants.APP_VERSION,
            latest = latest,
            available = hasUpdate,
            url = url,
            sha256 = sha256,
            size = size,
        )
    }

    /**
     * Compares part by part, treating missing parts as 0, so "1.2" against "1.2.0" is false, while
     * "1.10" against "1.9" is true because 10 > 9.
     */
    private fun versionGreater(candidate: String, current: String): Boolean {
        val candidateParts = splitVersion(candidate)
        val currentParts = splitVersion(current)
        val max = maxOf(candidateParts.size, currentParts.size)
        for (i in 0 until max) {
            val candidatePart = candidateParts.getOrElse(i) { 0 }
            val currentPart = currentParts.getOrElse(i) { 0 }
            if (candidatePart > currentPart) return true
            if (candidatePart < currentPart) return false
        }
        return false
    }

    /**
     * Non-numeric parts become 0, so "1.2-beta" gives [1, 0] and an empty string gives [0].
     */
    private fun splitVersion(v: String): List<Int> =
        v.trim().split(".").map { it.trim().toIntOrNull() ?: 0 }
}
