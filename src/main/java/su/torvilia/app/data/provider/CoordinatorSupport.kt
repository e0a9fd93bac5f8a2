/*
 * Stores a failed result's message as the connection error, using a localized generic message when
 * blank, and returns whether it did.
 */
package su.torvilia.app.data.provider

import su.torvilia.app.data.connection.ConnectionStore
import su.torvilia.app.domain.model.OperationResult
import su.torvilia.app.i18n.LocaleService

fun ConnectionStore.setErrorIfFailed(result: OperationResult, locale: LocaleService): Boolean {
    if (result.success) return false
    val msg = result.msg.ifBlank { locale.t("common.something_wrong") }
    setError(msg)
    return true
}
