/*
 * Kinds of snackbar message: failure or success.
 */
package su.torvilia.app.core

enum class SnackbarKind {
    Error,
    Success,
}
