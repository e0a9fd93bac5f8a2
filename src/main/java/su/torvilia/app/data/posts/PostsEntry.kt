package su.torvilia.app.data.posts

import su.torvilia.app.domain.model.Post

/** Запись о постах: etag, посты, прочитанные id и признак, что загрузка уже была. */
internal data class PostsEntry(
	val etag: String = "",
	val posts: List<Post> = emptyList(),
	val readIds: Set<String> = emptySet(),
	val fetched: Boolean = false,
)
