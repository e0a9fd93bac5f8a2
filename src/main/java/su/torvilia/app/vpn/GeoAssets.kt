package su.torvilia.app.vpn

import android.content.Context
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import su.torvilia.app.core.AppLogger
import su.torvilia.app.core.Constants
import su.torvilia.app.util.FormatUtils

/**
 * Loads and updates geo-routing assets (`geoip.dat`, `geosite.dat`).
 */
object GeoAssets {

  /** Assets dir containing bundled `.dat` files. */
  private const val ASSET_DIR = "geo"

  /** Marker file holding the app update stamp of the last unpack or download. */
  private const val MARKER = "geo.version"

  /** The setting xbit.geo.base replaces the download base. */
  private val DOWNLOAD_BASE = System.getProperty("xbit.geo.base") ?: "https://github.com/Loyalsoldier/v2ray-rules-dat/releases/latest/download"
  private val GEOSITE_URL = "$DOWNLOAD_BASE/geosite.dat"
  private val GEOIP_URL = "$DOWNLOAD_BASE/geoip.dat"
  private const val SOURCE_NAME = "Loyalsoldier"

  private const val DOWNLOAD_CONTEXT_TIMEOUT_SECONDS = 125L
  private const val DOWNLOAD_REQUEST_TIMEOUT_SECONDS = 130L

  /**
   * Minimal plausibility check: anything below this threshold is treated as
   * a broken download (e.g. a small error body instead of the real file).
   */
  private const val MIN_FILE_BYTES = 64 * 1024L

  private val FILES = listOf("geoip.dat", "geosite.dat")

  /**
   * Serializes ensure and update, so an unpack never overwrites files in the middle of a download
   * and the marker always matches the files.
   */
  private val lock = Any()

  /**
   * Copies bundled `.dat` files into the target directory and only unpacks them
   * when missing or on a new APK build (lastUpdateTime).
   */
  @Throws(FileNotFoundException::class)
  fun ensure(context: Context, targetDir: File) = synchronized(lock) {
    targetDir.mkdirs()
    val stamp = updateStamp(context).toString()
    val marker = File(targetDir, MARKER)
    // length() is 0 for a missing file, so this rejects files that are absent and files that are
    // empty.
    val allPresent = FILES.all { File(targetDir, it).length() > 0L }
    // Skips only when both files are present and the marker equals the current install stamp. A
    // reinstall changes the stamp and replaces downloaded files with the bundled ones.
    if (allPresent && marker.takeIf { it.exists() }?.readText()?.trim() == stamp) {
      return@synchronized
    }
    // A missing asset throws before the marker is written, so the next call retries the whole
    // unpack.
    for (name in FILES) {
      context.assets.open("$ASSET_DIR/$name").use { input ->
        FileOutputStream(File(targetDir, name)).use { out -> input.copyTo(out) }
      }
    }
    // Written last, so a partial copy leaves a stale marker and is redone.
    marker.writeText(stamp)
  }

  /**
   * Downloads [GEOSITE_URL] and [GEOIP_URL], writes files to [targetDir] and
   * logs progress/result to [logger] under `tag=geo`.
   */
  fun update(context: Context, targetDir: File, client: OkHttpClient, logger: AppLogger) = synchronized(lock) {
    targetDir.mkdirs()
    logger.info("geo", "download_start")
    // A derived client that keeps the caller's client settings but has longer timeouts. The call
    // timeout caps each whole request, body included.
    val downloadClient = client.newBuilder()
      .connectTimeout(
        DOWNLOAD_CONTEXT_TIMEOUT_SECONDS,
        TimeUnit.SECONDS,
      )
      .callTimeout(
        DOWNLOAD_CONTEXT_TIMEOUT_SECONDS,
        TimeUnit.SECONDS,
      )
      .readTimeout(
        DOWNLOAD_REQUEST_TIMEOUT_SECONDS,
        TimeUnit.SECONDS,
      )
      .writeTimeout(
        DOWNLOAD_REQUEST_TIMEOUT_SECONDS,
        TimeUnit.SECONDS,
      )
      .build()

    // If geosite fails, the exception propagates, so geoip is not attempted and the marker stays
    // unchanged.
    downloadNamed(downloadClient, logger, "geosite", GEOSITE_URL, File(targetDir, "geosite.dat"))
    downloadNamed(downloadClient, logger, "geoip", GEOIP_URL, File(targetDir, "geoip.dat"))
    // Stamping with the current install time makes ensure keep the downloaded files until the app
    // is updated.
    File(targetDir, MARKER).writeText(updateStamp(context).toString())
  }

  private fun downloadNamed(
    client: OkHttpClient,
    logger: AppLogger,
    displayName: String,
    url: String,
    dst: File,
  ) {
    logger.info("geo", "download_$displayName", "source=$SOURCE_NAME")
    try {
      downloadFile(client, url, dst)
      logger.info(
        "geo",
        "download_ok",
        "file=${dst.name} size=${FormatUtils.formatBytes(dst.length())}",
      )
    } catch (e: Exception) {
      logger.warn(
        "geo",
        "download_failed",
        "file=${dst.name} source=$SOURCE_NAME ${e.message.orEmpty()}",
      )
      // Rethrown after logging so the caller still sees the failure.
      throw e
    }
  }

  /**
   * Downloads [url] to [dst] via a temp file + rename, and validates
   * the size before rename. Throws on HTTP errors, IO errors, or when the
   * downloaded file is implausibly small.
   */
  private fun downloadFile(client: OkHttpClient, url: String, dst: File) {
    val request = Request.Builder()
      .url(url)
      .get()
      .header("User-Agent", Constants.USER_AGENT)
      .build()

    client.newCall(request).execute().use { response ->
      if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
      val body = response.body ?: throw IOException("empty body")
      // The temp file sits in the same directory, so the rename stays on one filesystem.
      val tmp = File.createTempFile("${dst.name}.", ".tmp", dst.parentFile)
      try {
        tmp.outputStream().use { out -> body.byteStream().copyTo(out) }
        // The check runs before dst is touched, so a short download leaves the existing file in
        // place.
        if (tmp.length() < MIN_FILE_BYTES) {
          throw IOException(
            "downloaded file is too small (${tmp.length()} bytes), aborting",
          )
        }
        // Remove the existing file (if any) so the temp file can take its place.
        dst.delete()
        // Between the delete and the rename, dst is briefly absent.
        if (!tmp.renameTo(dst)) {
          throw IOException("failed to replace ${dst.name}")
        }
      } catch (e: Exception) {
        // Removes the temp file on every failure, including a failed rename.
        tmp.delete()
        throw e
      }
    }
  }

  /**
   * Returns 0 when package info can't be read.
   */
  private fun updateStamp(context: Context): Long = runCatching {
    val info = context.packageManager.getPackageInfo(context.packageName, 0)
    @Suppress("DEPRECATION")
    info.lastUpdateTime
  }.getOrDefault(0L)
}
