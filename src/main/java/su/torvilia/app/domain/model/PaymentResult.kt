/*
 * Payment outcome plus link; by default success is false.
 */
package su.torvilia.app.domain.model

data class PaymentResult(
    override val success: Boolean = false,
    override val msg: String = "",
    val link: String = ""
) : OperationResult
