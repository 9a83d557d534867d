/*
 * Handles a tap that moves the week events widget forward. Both the day count and the current day
 * must be present in the action parameters. The widgets are put into a loading state before the
 * request goes out through WidgetLauncher.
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

class NextWeekAction : ActionCallback, ThrottledAction("NextWeekAction") {
    override suspend fun onAction(context: Context, glanceId: GlanceId, parameters: ActionParameters) {
        if (!tryRun()) return
        // Both keys are checked before any state changes, so a missing key leaves the widget
        // untouched.
        val days = requireNotNull(parameters[daysKey]) {
            "Add $daysKey parameter in the ActionParameters"
        }
        val dayMillis = requireNotNull(parameters[dayMillisKey]) {
            "Add $dayMillisKey parameter in the ActionParameters"
        }
        refreshWidgets(context, loadingState = true)
        // With days 7 and dayMillis 1700000000000, the path is
        // "next-week?days=7&dayMillis=1700000000000".
        WidgetLauncher.sendWeekEventsWidgetParams(
            context = context,
            path = "next-week?days=$days&dayMillis=$dayMillis"
        )
    }
}
