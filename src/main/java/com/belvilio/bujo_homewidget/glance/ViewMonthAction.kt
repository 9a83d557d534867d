/*
 * Opens the month calendar widget on the tapped day: the day timestamp is required, the widgets
 * are shown loading, and the timestamp is carried as focusedDayMillis in the route.
 */
package com.belvilio.bujo_homewidget.glance

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback
import app.widget.WidgetLauncher
import app.widget.dayMillisKey
import app.widget.refreshWidget

class ViewMonthAction: ThrottledAction("ViewMonthAction"), ActionCallback {
  override suspend fun onAction(
    context: Context,
    glanceId: GlanceId,
    parameters: ActionParameters) {
    // A missing key fails with a message that names it.
    val focusedDayMillis = requireNotNull(parameters[dayMillisKey]) {
      "Add $dayMillisKey parameter in the ActionParameters"
    }

    refreshWidget(context, loadingState = true)
    WidgetLauncher.launchMonthCalendarWidget(context, "view-month?focusedDayMillis=$focusedDayMillis")
  }
}
