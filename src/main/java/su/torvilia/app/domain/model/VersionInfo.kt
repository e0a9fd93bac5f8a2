package su.torvilia.app.domain.model

import kotlinx.serialization.Serializable

/**
 * Сведения о версии приложения и доступном обновлении.
 */
@Serializable
data class VersionInfo(
    val current: String = "",
    val latest: String = "",
    val available: Boolean = false,
    val url: String = "",
    val sha256: String = "",
    val size: Long = 0L,
)
