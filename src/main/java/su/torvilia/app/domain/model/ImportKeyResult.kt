/*
 * Key import result: the shared success flag and message, plus a provider id.
 */
package su.torvilia.app.domain.model

data class ImportKeyResult(
    override val success: Boolean = false,
    override val msg: String = "",
    val providerId: String = ""
) : OperationResult
