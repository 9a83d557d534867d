/*
 * Refreshes everything from one throttled tap: this widget is marked loading, every widget and
 * notepad widget is refreshed, and the tasks widget is launched with the refresh-widgets route.
 */
package com.belvilio.bujo_homewidget.glance

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback
import app.widget.WidgetLauncher
import app.widget.refreshAllNotepadWidgets
import app.widget.refreshAllWidgets
import app.widget.updateWidget

class RefreshAllAction: ThrottledAction("RefreshAllAction"), ActionCallback {
  override suspend fun onAction(
    context: Context,
    glanceId: GlanceId,
    parameters: ActionParameters) {
    // Returns quietly when any throttled action ran within the last second.
    if (!tryRun()) {
      return
    }
    updateWidget(context, loadingState = true)
    refreshAllWidgets(context)
    refreshAllNotepadWidgets(context)
    WidgetLauncher.launchTasksWidget(context, "refresh-widgets")
  }
}
