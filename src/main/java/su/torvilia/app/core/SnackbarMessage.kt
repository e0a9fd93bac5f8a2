/*
 * One snackbar's text, kind and display time in milliseconds.
 */
package su.torvilia.app.core

data class SnackbarMessage(
    val text: String,
    val kind: SnackbarKind,
    val durationMs: Long = SnackbarDefaultDurationMs,
)
