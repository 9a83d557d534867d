/*
 * Serializable week-widget settings; every field has a default, so input that leaves fields out
 * still decodes.
 */
package app.widget

import kotlinx.serialization.Serializable

/**
 * A data class, so equality compares all three fields.
 */
@Serializable
data class WeekEventsWidgetConfig(
    val common: WidgetCommonOptions = WidgetCommonOptions(),
    val dayNumbers: Int = 5,
    val startDay: Int = -1,
) {
    // A null common keeps the current common options
    fun withOptions(common: WidgetCommonOptions?, dayNumbers: Int, startDay: Int): WeekEventsWidgetConfig =
        WeekEventsWidgetConfig(common ?: this.common, dayNumbers, startDay)
}
