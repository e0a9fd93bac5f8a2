/*
 * String ids naming each diagnostic step in events and UI states.
 */
package su.torvilia.app.domain.model

/** Идентификаторы шагов диагностики. */
object DiagnoseStepId {
    const val XRAY = "xray"
    const val TUN = "tun"
    const val ROUTE = "route"
    const val HTTPS = "https"
    const val DNS = "dns"
    const val EXIT_IP = "exit_ip"

    /**
     * Holds all six ids in one fixed order.
     */
    val ALL = listOf(XRAY, TUN, ROUTE, HTTPS, DNS, EXIT_IP)
}
