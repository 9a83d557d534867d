/*
 * Handles a tap that moves the tasks widget back one day. It reads the current day, shows loading,
 * and asks the app side for the previous day. The same path form is used as the next-day action.
 */
package com.belvilio.bujo_homewidget.glance

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback
import app.widget.WidgetLauncher
import app.widget.dayMillisKey
import app.widget.updateWidget

class PreviousDayAction : ActionCallback, ThrottledAction("PreviousDayAction") {
    override suspend fun onAction(context: Context, glanceId: GlanceId, parameters: ActionParameters) {
        // A false result from tryRun drops this tap before any parameter is read.
        if (!tryRun()) return
        val dayMillis = requireNotNull(parameters[dayMillisKey]) {
            "Add $dayMillisKey parameter in the ActionParameters"
        }
        // The loading state is shown before the request, so the widget reflects the pending change
        // right away.
        updateWidget(context, loadingState = true)
        WidgetLauncher.sendTasksWidgetParams(
            context = context, path = "previous-day?dayMillis=${dayMillis}"
        )
    }
}
