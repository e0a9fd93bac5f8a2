/*
 * Downloads, verifies and installs an update APK for the running app, and publishes each step
 * through a StateFlow of AppUpdateState. sync checks the cache in the background and sets Ready or
 * Idle. ensureReady runs the resumable download, install streams the verified file into a
 * PackageInstaller session, and onInstallStatus handles the broadcast result. Restore, download
 * and cache clearing share one Mutex, so only one of them touches the updates directory at a time.
 * target records the version that install and onInstallStatus act on, so install needs an earlier
 * sync or ensureReady for that version.
 */
package su.torvilia.app.data.update

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageInfo
import android.content.pm.PackageInstaller
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.pm.PackageInfoCompat
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.security.MessageDigest
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okhttp3.OkHttpClient
import okhttp3.Request
import su.torvilia.app.core.AppLogger
import su.torvilia.app.core.AppUpdateInstallReceiver
import su.torvilia.app.core.Constants
import su.torvilia.app.domain.model.AppUpdateState
import su.torvilia.app.domain.model.VersionInfo

/**
 * A singleton, so every caller shares one state flow, one lock and one target.
 */
@Singleton
class AppUpdateManager @Inject constructor(
    @ApplicationContext private val context: Context,
    private val client: OkHttpClient,
    private val logger: AppLogger,
    private val scope: CoroutineScope
) {

    /**
     * Held by restore, download (and so by every fetch) and clearDownloads while they read or
     * change the updates directory.
     */
    private val mutex = Mutex()
    private val _state = MutableStateFlow<AppUpdateState>(AppUpdateState.Idle)
    val state: StateFlow<AppUpdateState> = _state.asStateFlow()

    /**
     * The version last passed to sync or ensureReady; sync clears it when no update is offered.
     */
    private var target: VersionInfo? = null
    /**
     * The restore coroutine launched by sync; it is cancelled whenever sync switches to another
     * version or resets.
     */
    private var job: Job? = null

    /**
     * An unavailable update, or one with a blank URL or version, cancels any pending restore and
     * resets to Idle.
     */
    fun sync(info: VersionInfo) {
        if (!info.available || info.url.isBlank() || info.latest.isBlank()) {
            job?.cancel()
            job = null
            target = null
            _state.value = AppUpdateState.Idle
            return
        }
        // Calling sync twice for the same version while Ready returns here, so the cached file is
        // not hashed again.
        if (_state.value is AppUpdateState.Ready && target?.latest == info.latest) return
        // A restore still running for the same version is left to finish rather than restarted.
        if (job?.isActive == true && target?.latest == info.latest) return
        target = info
        // A restore for an earlier version is cancelled before the new one starts, so only one
        // writes the state.
        job?.cancel()
        job = scope.launch { restore(info) }
    }

    /**
     * Ensures the apk for [info] is downloaded and verified.
     * Returns whether the apk is ready (installable).
     */
    suspend fun ensureReady(info: VersionInfo): Boolean {
        // Returns false without changing the state or target.
        if (info.url.isBlank() || info.latest.isBlank()) return false
        // Set before the download, so a later install picks up this version even if sync never
        // ran.
        target = info
        return try {
            download(info)
        } catch (e: CancellationException) {
            throw e
        } catch (t: Throwable) {
            logger.error("update", "download_failed", t.message.orEmpty())
            _state.value = AppUpdateState.Failed(t.message.orEmpty())
            false
        }
    }

    /**
     * Only the package checks of verifyApk run here; size and digest were checked when the file
     * became Ready.
     */
    fun install(): Boolean {
        val info = target ?: return false
        val apk = file(info)
        verifyApk(apk)?.let { reason ->
            logger.error("update", "verify_failed", reason)
            _state.value = AppUpdateState.Failed(reason)
            return false
        }
        // -1 means no session exists yet, which tells the catch block whether there is a session
        // to abandon.
        var sessionId = -1
        return try {
            val installer = context.packageManager.packageInstaller
            val params = PackageInstaller.SessionParams(
                PackageInstaller.SessionParams.MODE_FULL_INSTALL
            ).apply {
                setAppPackageName(context.packageName)
                setSize(apk.length())
            }
            sessionId = installer.createSession(params)
            installer.openSession(sessionId).use { session ->
                session.openWrite(SESSION_NAME, 0, apk.length()).use { output ->
                    apk.inputStream().use { input -> input.copyTo(output) }
                    // The copied bytes are synced to the session's storage before commit reads
                    // them.
                    session.fsync(output)
                }
                // Installing is set before commit; the outcome arrives later through the broadcast
                // that reaches onInstallStatus.
                _state.value = AppUpdateState.Installing
                session.commit(statusIntentSender())
            }
            logger.info("update", "install_started", "version=${info.latest}")
            true
        } catch (t: Throwable) {
            logger.error("update", "install_failed", t.message.orEmpty())
            // A session that was created but not committed is abandoned, not left pending.
            if (sessionId != -1) runCatching { context.packageManager.packageInstaller.abandonSession(sessionId) }
            _state.value = AppUpdateState.Failed(t.message.orEmpty())
            false
        }
    }

    /**
     * Result of the install started by [install]. On anything but success the
     * state falls back to Ready while the apk is still on disk, else Idle.
     */
    fun onInstallStatus(status: Int) {
        // Success leaves the state as Installing.
        if (status == PackageInstaller.STATUS_SUCCESS) return
        logger.info("update", "install_result", "status=$status")
        val info = target
        val apk = info?.let { file(it) }
        // Only existence and a non-zero length are checked here; install verifies the file again
        // before any retry.
        _state.value = if (apk != null && apk.isFile && apk.length() > 0) AppUpdateState.Ready
        else AppUpdateState.Idle
    }

    /**
     * Returns at once; the deletion runs later on the scope, once the lock is free.
     */
    fun clearDownloads() {
        scope.launch {
            // This takes the same lock as download so the directory is not removed mid-write.
            // A Ready state no longer has its apk, so it falls back to Idle.
            mutex.withLock {
                File(context.cacheDir, DIR_NAME).deleteRecursively()
                if (_state.value is AppUpdateState.Ready) _state.value = AppUpdateState.Idle
            }
        }
    }

    /**
     * Only checks the cache and never downloads, so a missing or invalid file just means Idle.
     */
    private suspend fun restore(info: VersionInfo) = mutex.withLock {
        _state.value = if (isValid(info, file(info))) AppUpdateState.Ready else AppUpdateState.Idle
    }

    /**
     * Downloads into `<apk>.part`, resuming from the end of the file with an
     * HTTP Range request so an interrupted download continues instead of
     * restarting. The `.part` is promoted to the final apk only after the
     * size and sha256 check pass.
     */
    private suspend fun download(info: VersionInfo): Boolean = mutex.withLock {
        val apk = file(info)
        // A cached apk that already passes every check is reported Ready without any network
        // request.
        if (isValid(info, apk)) {
            _state.value = AppUpdateState.Ready
            return@withLock true
        }
        // Deletes every other file in the updates directory, such as apks of older versions,
        // keeping only this apk, its .part and its .part.etag.
        prune(apk.name)
        val dir = apk.parentFile ?: throw IOException("no cache dir")
        dir.mkdirs()
        val part = File(dir, "${apk.name}$PART_SUFFIX")
        val meta = File(dir, "${apk.name}$PART_SUFFIX$META_SUFFIX")

        // A `.part` that already has the full size is verified and promoted
        // instead of being downloaded again.
        if (part.isFile && info.size > 0 && part.length() == info.size) {
            logger.info("update", "resume_promote", "version=${info.latest}")
            // The old apk is removed first so the rename does not depend on overwriting an
            // existing file.
            apk.delete()
            if (part.renameTo(apk) && isValid(info, apk)) {
                meta.delete()
                _state.value = AppUpdateState.Ready
                return@withLock true
            }
            // Corrupt or unpromotable: discard it like any other bad partial.
            apk.delete()
            part.delete()
            meta.delete()
        }

        // An empty `.part`, or one at or past the expected size, cannot be
        // resumed; drop it.
        if (part.isFile &&
            (part.length() <= 0L || (info.size > 0 && part.length() >= info.size))
        ) {
            part.delete()
            meta.delete()
        }
        // For example, a 2500-byte .part against a size of 5000 resumes at offset 2500 and shows
        // 50 percent at once.
        val resume = if (part.isFile) part.length() else 0L
        logger.info("update", "download_start", "version=${info.latest} offset=$resume")
        _state.value = AppUpdateState.Downloading(percentOf(resume, info.size))
        var restarted = false
        try {
            // Each RESTART throws the partial away; a second RESTART in one download throws, so
            // there are at most two fetches.
            while (fetch(info, part, meta) != FetchOutcome.DONE) {
                // The validator no longer matches: start over once, from zero.
                part.delete()
                meta.delete()
                if (restarted) throw IOException("range restart failed")
                restarted = true
                logger.info("update", "download_restart", "version=${info.latest}")
            }
            // Rename first, then validate; a rejected apk is deleted so a later restore cannot
            // report it as Ready.
            apk.delete()
            if (!part.renameTo(apk)) throw IOException("failed to move ${apk.name}")
            if (!isValid(info, apk)) {
                apk.delete()
                throw IOException("downloaded apk rejected")
            }
            // The validator is kept until promotion succeeds, so a failed attempt can still resume
            // with If-Range.
            meta.delete()
            logger.info("update", "download_ok", "version=${info.latest} size=${apk.length()}")
            _state.value = AppUpdateState.Ready
            true
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            logger.error("update", "download_failed", e.message.orEmpty())
            _state.value = AppUpdateState.Failed(e.message.orEmpty())
            false
        }
    }

    /** Result of one [fetch] attempt; [RESTART] means throw the partial away. */
    private enum class FetchOutcome { DONE, RESTART }

    /**
     * Performs one HTTP GET. It appends to part when the server answers 206 at the expected
     * offset, and rewrites part from zero on any other 2xx answer.
     */
    private fun fetch(info: VersionInfo, part: File, meta: File): FetchOutcome {
        var offset = if (part.isFile) part.length() else 0L
        val request = Request.Builder()
            .url(info.url)
            .header("User-Agent", Constants.USER_AGENT)
            .apply {
                if (offset > 0) {
                    header("Range", "bytes=$offset-")
                    // With If-Range, a server whose file changed sends the whole body with 200,
                    // which falls into the fresh-download branch below.
                    readValidator(meta)?.let { header("If-Range", it) }
                }
            }
            .build()
        // A derived client with no total call timeout, so a long download is not cut off, while
        // connect, read and write timeouts still apply.
        val call = client.newBuilder()
            .callTimeout(0, TimeUnit.MILLISECONDS)
            .connectTimeout(DOWNLOAD_CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .readTimeout(DOWNLOAD_READ_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .writeTimeout(DOWNLOAD_READ_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .build()
            .newCall(request)
        logger.info("update", "download_request", "offset=$offset")
        return call.execute().use { response ->
            val resuming = response.code == HTTP_PARTIAL
            if (!resuming && response.code !in 200..299) {
                // 416 means the offset no longer fits the server's file, so the partial is
                // discarded and the download starts over.
                if (response.code == HTTP_RANGE_NOT_SATISFIABLE) return@use FetchOutcome.RESTART
                throw IOException("HTTP ${response.code}")
            }
            val body = response.body ?: throw IOException("empty body")
            if (resuming) {
                val start = parseRangeStart(response.header("Content-Range"))
                // For example, offset 1000 with "bytes 0-4999/5000" gives start 0, which does not
                // match, so the partial is restarted.
                if (start == null || start != offset) return@use FetchOutcome.RESTART
            } else {
                offset = 0L // server ignored the Range header: fresh download
            }
            val bodyLength = body.contentLength()
            // On a 206 the body length covers only the remainder. For example, offset 1000 and
            // body length 4000 give a total of 5000. When the length is unknown (-1), total stays
            // non-positive and the size checks are skipped.
            val total = if (offset > 0L && bodyLength > 0L) offset + bodyLength else bodyLength
            // Each response replaces the stored validator that the next resume sends in If-Range.
            writeValidator(meta, response.header("ETag"), response.header("Last-Modified"))
            val buffer = ByteArray(BUFFER_BYTES)
            var done = offset
            // Appends when resuming; otherwise the file is truncated and written from the start.
            FileOutputStream(part, offset > 0L).use { output ->
                body.byteStream().use { input ->
                    while (true) {
                        val read = input.read(buffer)
                        if (read == -1) break
                        output.write(buffer, 0, read)
                        done += read
                        if (total > 0L) {
                            val next = percentOf(done, total)
                            val current = _state.value
                            // The state is published only when the whole percent changes, not once
                            // per 64 KiB buffer.
                            if (current !is AppUpdateState.Downloading || current.percent != next) {
                                _state.value = AppUpdateState.Downloading(next)
                            }
                        }
                    }
                }
                output.flush()
            }
            // Compares the bytes on disk with the expected total; an unknown length skips this
            // check.
            if (total > 0L && part.length() != total) throw IOException("incomplete download")
            FetchOutcome.DONE
        }
    }

    /**
     * Whether [apk] is the exact file we asked for: size, sha256 and the
     * package integrity check.
     */
    private fun isValid(info: VersionInfo, apk: File): Boolean {
        // Cheap checks come first, so a wrong size is rejected before the file is hashed.
        if (!apk.isFile || apk.length() <= 0) return false
        if (info.size > 0 && apk.length() != info.size) return false
        // Case-insensitive, because toHex always yields lowercase while the expected digest may be
        // uppercase.
        if (info.sha256.isNotBlank() && !fileDigest(apk).equals(info.sha256, true)) return false
        return verifyApk(apk) == null
    }

    /** Null when [apk] is a well-formed update for this installation. */
    private fun verifyApk(apk: File): String? {
        // Returns a short reason that install and isValid log or put into Failed; null means every
        // check passed.
        if (!apk.isFile) return "missing file"
        val archive = context.packageManager
            .getPackageArchiveInfo(apk.absolutePath, signatureFlags())
            ?: return "unreadable archive"
        if (archive.packageName != context.packageName) return "package mismatch"
        val installed = runCatching {
            context.packageManager.getPackageInfo(context.packageName, signatureFlags())
        }.getOrNull() ?: return "installed package unavailable"
        // The version code must be strictly greater; an apk with the installed code is rejected.
        if (
            PackageInfoCompat.getLongVersionCode(archive) <=
            PackageInfoCompat.getLongVersionCode(installed)
        ) return "version code not greater"
        val archiveSigners = signers(archive)
        val installedSigners = signers(installed)
        // One shared signer is enough; if either side has no signers, the check fails.
        if (archiveSigners.isEmpty() || installedSigners.isEmpty() ||
            archiveSigners.none(installedSigners::contains)
        ) return "signature mismatch"
        return null
    }

    /**
     * Signing certificates on API 28 and later, the older signatures on earlier versions.
     */
    private fun signatureFlags(): Int =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            PackageManager.GET_SIGNING_CERTIFICATES
        } else {
            @Suppress("DEPRECATION")
            PackageManager.GET_SIGNATURES
        }

    /**
     * Each certificate becomes the SHA-256 hex of its encoded bytes, so the two sets compare by
     * value.
     */
    private fun signers(info: PackageInfo): Set<String> {
        val signatures = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            info.signingInfo?.apkContentsSigners
        } else {
            @Suppress("DEPRECATION") info.signatures
        } ?: return emptySet()
        return signatures.map { digest(it.toByteArray()) }.toSet()
    }

    /**
     * Streams the file in 64 KiB chunks so the whole apk is never held in memory.
     */
    private fun fileDigest(apk: File): String {
        val digest = MessageDigest.getInstance(DIGEST_ALGORITHM)
        apk.inputStream().use { input ->
            val buffer = ByteArray(BUFFER_BYTES)
            while (true) {
                val read = input.read(buffer)
                if (read == -1) break
                digest.update(buffer, 0, read)
            }
        }
        return digest.digest().toHex()
    }

    private fun digest(bytes: ByteArray): String =
        MessageDigest.getInstance(DIGEST_ALGORITHM).digest(bytes).toHex()

    /**
     * Two lowercase hex digits per byte; for example, byte -1 becomes "ff".
     */
    private fun ByteArray.toHex(): String = joinToString("") { "%02x".format(it) }

    /**
     * For example, 2500 of 5000 gives 50; an unknown or zero total gives 0, and the result is
     * clamped to 0..100.
     */
    private fun percentOf(done: Long, total: Long): Int {
        if (total <= 0) return 0
        return ((done * 100L) / total).toInt().coerceIn(0, 100)
    }

    /**
     * The start offset of a `Content-Range: bytes <start>-<end>/<size>`
     * response, or null when the value is missing or unparseable.
     */
    private fun parseRangeStart(value: String?): Long? {
        // For example, "bytes 1000-4999/5000" gives 1000; a value without the "bytes " prefix
        // becomes empty and yields null.
        if (value.isNullOrBlank()) return null
        return value
            .substringAfter("bytes ", "")
            .substringBefore("-")
            .toLongOrNull()
    }

    /** ETag (strong only) on line one, Last-Modified fallback on line two. */
    private fun readValidator(meta: File): String? {
        // A missing or unreadable file means no validator, so a resume is sent without If-Range.
        val lines = runCatching { meta.readLines() }.getOrNull() ?: return null
        val etag = lines.getOrNull(0).orEmpty().trim()
        val lastModified = lines.getOrNull(1).orEmpty().trim()
        return when {
            // Weak ETags are skipped because If-Range only accepts a strong validator.
            etag.isNotEmpty() && !etag.startsWith("W/") -> etag
            lastModified.isNotEmpty() -> lastModified
            else -> null
        }
    }

    private fun writeValidator(meta: File, etag: String?, lastModified: String?) {
        // When the response has neither header, nothing is written and any earlier validator file
        // stays.
        if (etag.isNullOrBlank() && lastModified.isNullOrBlank()) return
        runCatching { meta.writeText("${etag.orEmpty()}\n${lastModified.orEmpty()}") }
    }

    /**
     * One file per version, named from info.latest, under cacheDir/updates.
     */
    private fun file(info: VersionInfo): File =
        File(File(context.cacheDir, DIR_NAME), "xbit-${info.latest}.apk")

    private fun prune(keepName: String) {
        val keep = setOf(keepName, "$keepName$PART_SUFFIX", "$keepName$PART_SUFFIX$META_SUFFIX")
        File(context.cacheDir, DIR_NAME).listFiles()
            ?.forEach { if (it.name !in keep) it.delete() }
    }

    /**
     * The broadcast goes to AppUpdateInstallReceiver, which is expected to pass the status on to
     * onInstallStatus.
     */
    private fun statusIntentSender(): IntentSender {
        val intent = Intent(context, AppUpdateInstallReceiver::class.java)
            .setAction("su.torvilia.app.update.INSTALL_STATUS")
        // FLAG_MUTABLE on API 31 and later lets the installer add its status extras to the intent.
        val flags = PendingIntent.FLAG_UPDATE_CURRENT or
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                PendingIntent.FLAG_MUTABLE
            } else {
                0
            }
        return PendingIntent.getBroadcast(context, REQUEST_CODE, intent, flags).intentSender
    }

    companion object {
        /**
         * .part holds the download in progress; .part.etag stores its ETag and Last-Modified
         * validators.
         */
        private const val DIR_NAME = "updates"
        private const val PART_SUFFIX = ".part"
        private const val META_SUFFIX = ".etag"
        private const val SESSION_NAME = "xbit.apk"
        private const val DIGEST_ALGORITHM = "SHA-256"
        private const val REQUEST_CODE = 41

        private const val HTTP_PARTIAL = 206
        private const val HTTP_RANGE_NOT_SATISFIABLE = 416
        private const val BUFFER_BYTES = 64 * 1024

        private const val DOWNLOAD_CONNECT_TIMEOUT_SECONDS = 30L
        private const val DOWNLOAD_READ_TIMEOUT_SECONDS = 60L
    }
}
