package su.torvilia.app.domain.model

/**
 * Состояние VPN-туннеля:
 *   `DISCONNECTED → CONNECTING → CONNECTED`
 */
enum class VpnState { DISCONNECTED, CONNECTING, CONNECTED }
