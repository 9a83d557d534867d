/*
 * Serializable result types: each ImageContentUri pairs an image id with a uri string.
 */
package contenturi

import kotlinx.serialization.Serializable

/** ImageContentWorker's output: one content uri per input image, in input order. */
@Serializable
data class ContentUriResult(val results: List<ImageContentUri>)

@Serializable
data class ImageContentUri(val id: String, val uri: String)
