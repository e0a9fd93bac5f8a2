package su.torvilia.app.core.deeplink

/**
 * Разобранный `xbit://`-линк: `add` несёт id провайдера в пути
 * (`xbit://add/<id>?link=…`), `import` — URL ключа целиком в `link`.
 */
sealed interface DeepLink {
    /**
     * `xbit://add/<id>` — добавить провайдера по серверному id.
     * `link` — опциональный ключ для импорта, может быть `null`.
     */
    data class AddProvider(val providerId: String, val link: String?) : DeepLink

    /**
     * `xbit://import?link=<url ключа>` — импортировать ключ по ссылке.
     */
    data class ImportKey(val link: String) : DeepLink
}
