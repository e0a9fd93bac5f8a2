/*
 * Defines route strings; the email argument fills the auth code route.
 */
package su.torvilia.app.ui.navigation

import android.net.Uri

object Routes {
    const val CONNECTION = "connection"
    const val SETTINGS = "settings"
    const val LOGS = "logs"
    const val AUTH_EMAIL = "auth/email"
    const val AUTH_CODE = "auth/code/{email}"
    const val AUTH_EMAIL_ARG = "email"
    /**
     * Encoding keeps characters like '/' inside one path segment.
     */
    fun authCode(email: String) = "auth/code/${Uri.encode(email)}"
}
