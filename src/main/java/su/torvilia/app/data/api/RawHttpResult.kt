/*
 * Holds an HTTP status code, ETag header value and response body text.
 */
package su.torvilia.app.data.api

internal data class RawHttpResult(
    val code: Int,
    val etag: String,
    val body: String,
)
