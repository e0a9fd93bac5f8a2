package su.torvilia.app.ui.i18n

import su.torvilia.app.i18n.LocaleService

/**
 * Обёртка над [LocaleService] для удобства вызовов стилем `strings.t("common.cancel")`
 * внутри composable'ов.
 */
class Strings(
    private val locale: LocaleService,
    val lang: String,
) {
    /**
     * Delegates directly to LocaleService; lang is stored here but never passed to it.
     */
    fun t(key: String): String = locale.t(key)
    fun t(key: String, params: Map<String, String>): String = locale.t(key, params)
}
