/*
 * Serializable frame with a required id; padding, the ImagePatch list and content default to null.
 */
package app.widget

import kotlinx.serialization.Serializable

@Serializable
class NotepadWidgetFrame(
    val id: String,
    val padding: Int? = null,
    val patches: List<ImagePatch>? = null,
    val content: ImageContent? = null
)
