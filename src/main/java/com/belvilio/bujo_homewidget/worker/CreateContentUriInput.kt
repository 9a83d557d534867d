/*
 * Worker input: the images to expose and the FileProvider authority for their URIs.
 */
package com.belvilio.bujo_homewidget.worker

import kotlinx.serialization.Serializable

@Serializable
data class CreateContentUriInput(
    val imagesPath: List<ImageSource>?,
    val fileAuthority: String,
)
