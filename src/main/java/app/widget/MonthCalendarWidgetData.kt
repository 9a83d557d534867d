/*
 * Serializable month-widget state; every field is nullable and defaults to null.
 */
package app.widget

import kotlinx.serialization.Serializable

@Serializable
class MonthCalendarWidgetData(
    val isFetching: Boolean? = null,
    val needRefresh: Boolean? = null,
    val data: MonthEntries? = null,
) {
    /**
     * Builds a new instance in which needRefresh and data carry over unchanged.
     */
    fun withFetching(isFetching: Boolean): MonthCalendarWidgetData =
        MonthCalendarWidgetData(isFetching, needRefresh, data)
}
