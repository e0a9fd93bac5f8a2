/*
 * Result of a read-ids request: a success flag plus ids, empty by default.
 */
package su.torvilia.app.data.api

data class PostsReadIds(
    val success: Boolean,
    val ids: Set<String> = emptySet(),
)
