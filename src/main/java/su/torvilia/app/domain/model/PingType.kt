/*
 * Selects the protocol used for a ping: ICMP, TCP or HTTP.
 */
package su.torvilia.app.domain.model

enum class PingType { ICMP, TCP, HTTP }
