/*
 * Starts an ACTION_VIEW intent for a URL string from any context.
 */
package su.torvilia.app.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri

/** Opens the link in the app that handles it (browser, mail, messenger). */
fun Context.openUrl(url: String) {
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
    // Outside an activity, startActivity needs NEW_TASK or it throws.
    if (this !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    startActivity(intent)
}

@JvmName("openUrlIn")
fun openUrl(context: Context, url: String) = context.openUrl(url)
