/*
 * Operation result with a provider list, unsuccessful and empty by default.
 */
package su.torvilia.app.domain.model

data class ProvidersResult(
    override val success: Boolean = false,
    override val msg: String = "",
    val providers: List<Provider> = emptyList(),
) : OperationResult
