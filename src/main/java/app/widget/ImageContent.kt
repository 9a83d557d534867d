/*
 * Serializable image reference by id and uri; uat is optional and defaults to null.
 */
package app.widget

import kotlinx.serialization.Serializable

@Serializable
data class ImageContent(
    val id: String,
    val uri: String,
    val uat: String? = null,
)
