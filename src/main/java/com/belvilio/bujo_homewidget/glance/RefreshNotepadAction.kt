/*
 * Reloads the notepad widget from a throttled tap: widget timestamps are stamped first, then the
 * refresh-notepad route is sent to the notepad widget, and no loading state is set here.
 */
package com.belvilio.bujo_homewidget.glance

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback
import app.widget.WidgetLauncher
import app.widget.stampWidgetTimestamps

class RefreshNotepadAction: ThrottledAction("RefreshNotepadAction"), ActionCallback {
  override suspend fun onAction(
    context: Context,
    glanceId: GlanceId,
    parameters: ActionParameters) {
    if (!tryRun()) {
      return
    }
    stampWidgetTimestamps(context)
    WidgetLauncher.sendNotepadWidgetParams(context, "refresh-notepad")
  }
}
