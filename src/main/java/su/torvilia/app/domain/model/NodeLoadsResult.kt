/*
 * Holds per-node load values, or marks them unavailable.
 */
package su.torvilia.app.domain.model

sealed interface NodeLoadsResult {
    data class Ready(val loads: Map<String, Double>) : NodeLoadsResult
    data object Unavailable : NodeLoadsResult
}

/**
 * ' Node1 ' becomes 'node1'.
 */
fun nodeAddressKey(address: String): String = address.trim().lowercase()
