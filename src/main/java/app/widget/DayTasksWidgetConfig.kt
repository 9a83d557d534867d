/*
 * Serializable day-task widget settings, holding only the shared common options.
 */
package app.widget

import kotlinx.serialization.Serializable

/**
 * A missing common field decodes to the default options.
 */
@Serializable
data class DayTasksWidgetConfig(
    val common: WidgetCommonOptions = WidgetCommonOptions(),
)
