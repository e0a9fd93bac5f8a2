/*
 * Error codes for diagnostic failures, kept as string constants.
 */
package su.torvilia.app.domain.model

/** Коды ошибок по шагам диагностики. */
object DiagnoseErr {
    const val NOT_RUNNING = "not_running"
    const val BIND = "bind"
    const val NOT_UP = "not_up"
    const val NOT_VIA_TUN = "not_via_tun"
    const val NOT_PUBLIC = "not_public"
    /**
     * Has the same text as the DNS step id, so ids and error codes must not be compared together.
     */
    const val DNS = "dns"
    const val REQUEST = "request"
    const val NOT_FOUND = "not_found"
}
