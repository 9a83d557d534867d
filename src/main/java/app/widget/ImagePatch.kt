/*
 * Serializable patch with a required id and position; content, size and paddings default to null
 * when absent.
 */
package app.widget

import kotlinx.serialization.Serializable

@Serializable
class ImagePatch(
    val id: String,
    val position: String,
    val content: ImageContent? = null,
    val sizePx: Float? = null,
    val paddingStartPx: Float? = null,
    val paddingEndPx: Float? = null
)
