/*
 * Serializable month payload holding a month label, focused-day millis as text, and the entries
 * for each day.
 */
package app.widget

import kotlinx.serialization.Serializable

@Serializable
class MonthEntries(
    val month: String,
    val focusedDayMillis: String,
    val days: List<DayEntries>
)
