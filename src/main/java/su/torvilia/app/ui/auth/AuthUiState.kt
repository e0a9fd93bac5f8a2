package su.torvilia.app.ui.auth

/**
 * The defaults describe an empty, idle form; an empty error string means no error is shown.
 */
data class AuthUiState(
    val email: String = "",
    val code: String = "",
    val loading: Boolean = false,
    val error: String = ""
)
