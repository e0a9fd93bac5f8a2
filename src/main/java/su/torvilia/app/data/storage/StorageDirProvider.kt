/*
 * Resolves file locations in an xbit folder under the app's internal files directory, creating
 * that folder on every dataDir call.
 */
package su.torvilia.app.data.storage

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class StorageDirProvider @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    fun dataDir(): File = File(context.filesDir, "xbit").apply { mkdirs() }

    fun dataPath(name: String): File = File(dataDir(), name)
}
