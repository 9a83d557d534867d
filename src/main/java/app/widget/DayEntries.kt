/*
 * Serializable per-day model with preformatted date strings, today and weekend flags, an optional
 * cover and the day's entries; isOutside defaults to false.
 */
package app.widget

import kotlinx.serialization.Serializable

@Serializable
data class DayEntries(
    val dateRelative: String,
    val dayInWeek: String,
    val dayInMonth: String,
    val dayMillis: String,
    val isToday: Boolean,
    val isWeekend: Boolean,
    val isOutside: Boolean = false,
    val cover: ImageContent? = null,
    val entries: List<WidgetEntry>,
)
