/*
 * Success flag and message with defaults, usable wherever an OperationResult is expected.
 */
package su.torvilia.app.domain.model

data class ApiResult(
    override val success: Boolean = false,
    override val msg: String = ""
) : OperationResult
