/*
 * This is the serializable model of one widget entry. Only id and text are required, while icon,
 * backgroundColor and hourOfDay default to null.
 */
package app.widget

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
// Fixed serial name for the stored entries.
@SerialName("com.belvilio.bujo_homewidget.glance.Entry")
data class WidgetEntry(
    val id: String,
    val icon: ImageContent? = null,
    val text: String,
    val backgroundColor: String? = null,
    val hourOfDay: String? = null,
)
