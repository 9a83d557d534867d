/*
 * One image to expose: an id echoed in the result and a file path, read from the JSON keys "id"
 * and "path".
 */
package com.belvilio.bujo_homewidget.worker

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ImageSource(
    @SerialName("id") val imageId: String,
    @SerialName("path") val imagePath: String,
)
