/*
 * Reloads the current day from a throttled tap: it marks this widget loading, refreshes all
 * widgets, then passes the refresh-day route to the tasks widget through sendTasksWidgetParams.
 */
package com.belvilio.bujo_homewidget.glance

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback
import app.widget.WidgetLauncher
import app.widget.refreshAllWidgets
import app.widget.updateWidget

class RefreshDayAction: ThrottledAction("RefreshDayAction"), ActionCallback {
  override suspend fun onAction(
    context: Context,
    glanceId: GlanceId,
    parameters: ActionParameters) {
    if (!tryRun()) {
      return
    }
    updateWidget(context, loadingState = true)
    refreshAllWidgets(context)
    WidgetLauncher.sendTasksWidgetParams(context, "refresh-day")
  }
}
