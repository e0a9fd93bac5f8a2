/*
 * Adds a device list to an operation result; the defaults mean failure, empty message, no devices.
 */
package su.torvilia.app.domain.model

data class DevicesResult(
    override val success: Boolean = false,
    override val msg: String = "",
    val devices: List<Device> = emptyList(),
) : OperationResult
