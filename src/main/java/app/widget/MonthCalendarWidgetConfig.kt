/*
 * Holds the month-calendar widget's config. Its one field, the common options, takes its default
 * when absent from the stored JSON.
 */
package app.widget

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.sampledev.bujo_homewidget.glance.MonthCalendarWidgetConfig")
data class MonthCalendarWidgetConfig(
  val common: WidgetCommonOptions = WidgetCommonOptions(
      )
) {
  // A null argument keeps the current common options.
  fun withCommon(common: WidgetCommonOptions?): MonthCalendarWidgetConfig =
      MonthCalendarWidgetConfig(common ?: this.common)
}
