/*
 * Steps the week-events widget back a week: a throttled tap puts the widgets into a loading state,
 * then forwards the tap's day count and day timestamp as a query string.
 */
package com.belvilio.bujo_homewidget.glance

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback
import app.widget.WidgetLauncher
import app.widget.dayMillisKey
import app.widget.daysKey
import app.widget.refreshWidgets

class PreviousWeekAction: ThrottledAction("PreviousWeekAction"), ActionCallback {
  override suspend fun onAction(
    context: Context,
    glanceId: GlanceId,
    parameters: ActionParameters) {
    if (!tryRun()) {
      return
    }
    // Both keys must be set on the tap; if either is missing this throws, and the throttle slot
    // has already been taken by then.
    val days = requireNotNull(parameters[daysKey])
    val dayMillis = requireNotNull(parameters[dayMillisKey])

    refreshWidgets(context, loadingState = true)
    WidgetLauncher.sendWeekEventsWidgetParams(
        context,
        "previous-week?days=$days&dayMillis=$dayMillis")
  }
}
