package app.widget

import kotlinx.serialization.Serializable

/**
 * The day tasks widget's data, stored as JSON under key DayTasksWidgetData.
 */
@Serializable
data class WidgetData(
    val isRefreshing: Boolean = false,
    val isEmpty: Boolean = false,
    val dayEntries: DayEntries? = null,
)
