package su.torvilia.app.data.api

import su.torvilia.app.domain.model.Post

/** Outcome of a posts fetch, with ETag support for unchanged responses. */
sealed class PostsFetch {
    data object Disabled : PostsFetch()
    data class Loaded(val etag: String, val posts: List<Post>) : PostsFetch()
    /**
     * Unchanged since the given ETag, so no post list is carried.
     */
    data class NotModified(val etag: String) : PostsFetch()
    data object Failed : PostsFetch()
}
