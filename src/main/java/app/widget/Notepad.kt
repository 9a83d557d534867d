/*
 * Serializable notepad record whose title and image content default to null.
 */
package app.widget

import kotlinx.serialization.Serializable

@Serializable
data class Notepad(
    val id: String,
    val title: String? = null,
    val content: ImageContent? = null,
)
