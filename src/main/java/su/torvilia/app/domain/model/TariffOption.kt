/*
 * One tariff variant: month, device limit and traffic are nullable, and the price is a string.
 */
package su.torvilia.app.domain.model

data class TariffOption(
    val tariffId: String,
    val month: Int?,
    val hwidDeviceLimit: Int?,
    val trafficGb: Int?,
    val price: String,
)
