/*
 * Posts screen state, with read tracking by post id.
 */
package su.torvilia.app.domain.model

/** Состояние сообщений: видимость, поставщик, посты, id прочитанных, ожидание, текущее чтение. */
data class PostsUiState(
    val visible: Boolean = false,
    val providerName: String = "",
    val posts: List<Post> = emptyList(),
    val readIds: Set<String> = emptySet(),
    val pending: Boolean = false,
    /** id поста, который сейчас помечается прочитанным. */
    val readingId: String = "",
) {
    /**
     * Counts posts absent from readIds; e.g. three posts with one id read gives 2.
     */
    val unreadCount: Int get() = posts.count { it.id !in readIds }
}
