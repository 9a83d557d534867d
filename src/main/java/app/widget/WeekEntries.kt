/*
 * A serializable week: its label, start and end millisecond strings, and its days.
 */
package app.widget

import kotlinx.serialization.Serializable

@Serializable
class WeekEntries(
    val week: String,
    val startDayMillis: String,
    val endDayMillis: String,
    val days: List<DayEntries>,
)
