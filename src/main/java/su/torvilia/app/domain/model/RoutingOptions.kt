/*
 * A mode string and three rule lists, where each check pairs a mode with a non-empty list.
 */
package su.torvilia.app.domain.model

/**
 * Режим маршрутизации и списки правил; пустые списки не используются.
 */
data class RoutingOptions(
    val mode: String,
    val directRules: List<String> = emptyList(),
    val proxyRules: List<String> = emptyList(),
    val blockRules: List<String> = emptyList(),
) {
    fun useCustomDirect(): Boolean = mode == "custom_direct" && directRules.isNotEmpty()

    fun useCustomProxy(): Boolean = mode == "custom_proxy" && proxyRules.isNotEmpty()

    /**
     * Unlike the other checks, this one ignores mode, so block rules apply even when the mode is
     * disabled.
     */
    fun useBlock(): Boolean = blockRules.isNotEmpty()

    fun disableAllRules(): Boolean = mode == "disabled"
}
