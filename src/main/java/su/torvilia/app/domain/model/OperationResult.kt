/*
 * Shared success flag and message for operation results, e.g. payments.
 */
package su.torvilia.app.domain.model

sealed interface OperationResult {
    val success: Boolean
    val msg: String
}
