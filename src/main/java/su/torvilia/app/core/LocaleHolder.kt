/*
 * Keeps the UI language as observable state that starts at the default code; values are trimmed
 * and lowercased before they are checked against the supported list, so lang only ever carries a
 * supported code.
 */
package su.torvilia.app.core

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Mutable holder for the user's UI language.
 *
 * [set] is a no-op for unsupported values.
 */
@Singleton
class LocaleHolder @Inject constructor() {
    private val _lang = MutableStateFlow(Constants.DEFAULT_LANG)
    val lang: StateFlow<String> = _lang.asStateFlow()

    fun current(): String = _lang.value

    fun resolvedLang(): String {
        val normalized = _lang.value.trim().lowercase()
        return if (normalized in Constants.SUPPORTED_LANGS) normalized else Constants.DEFAULT_LANG
    }

    fun set(value: String) {
        // Example: " EN " becomes "en" and is stored, while "de" leaves the value unchanged.
        val normalized = value.trim().lowercase()
        if (normalized in Constants.SUPPORTED_LANGS) _lang.value = normalized
    }
}
