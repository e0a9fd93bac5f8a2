/*
 * Serializable session record; every field has a default, so partial input still decodes.
 */
package su.torvilia.app.data.session

import kotlinx.serialization.Serializable

@Serializable
data class Session(
    val email: String = "",
    val token: String = "",
    val guest: Boolean = false,
)
