/*
 * Serializable week-widget state, shaped like the month state but holding WeekEntries.
 */
package app.widget

import kotlinx.serialization.Serializable

@Serializable
class WeekEventsWidgetData(
    val isFetching: Boolean? = null,
    val needRefresh: Boolean? = null,
    val data: WeekEntries? = null,
) {
    /**
     * Only isFetching changes; needRefresh and data are reused as they are.
     */
    fun withFetching(isFetching: Boolean): WeekEventsWidgetData =
        WeekEventsWidgetData(isFetching, needRefresh, data)
}
