/*
 * Holds one immutable snapshot of VPN state. The defaults mean disconnected with nothing selected
 * (index -1), and running is true only when the state is CONNECTED.
 */
package su.torvilia.app.domain.model

data class VpnStatus(
    val state: VpnState = VpnState.DISCONNECTED,
    val providerId: String = "",
    val selectedIndex: Int = -1,
    val selectedName: String = "",
    val selectedAddress: String = "",
    val startedAt: Long = 0L,
    val lastError: String = ""
) {
    val running: Boolean get() = state == VpnState.CONNECTED
}
