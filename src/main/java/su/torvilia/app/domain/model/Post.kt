package su.torvilia.app.domain.model

/** Сообщение от поставщика. */
data class Post(
    val id: String = "",
    val title: String = "",
    val body: String = "",
    val publishedAt: String = "",
)
