/*
 * Handles a tap that moves the month calendar widget back a month. After the throttle check, it
 * reads the focused day, shows loading, and sends a previous-month request.
 */
package com.belvilio.bujo_homewidget.glance

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback
import app.widget.WidgetLauncher
import app.widget.dayMillisKey
import app.widget.refreshWidget

class PreviousMonthAction : ActionCallback, ThrottledAction("PreviousMonthAction") {
    override suspend fun onAction(context: Context, glanceId: GlanceId, parameters: ActionParameters) {
        if (!tryRun()) return
        // With no message lambda, a missing key throws IllegalArgumentException with the default
        // "Required value was null." text.
        val focusedDayMillis = requireNotNull(parameters[dayMillisKey])
        refreshWidget(context, loadingState = true)
        WidgetLauncher.sendMonthCalendarWidgetParams(
            context = context,
            path = "previous-month?focusedDayMillis=${focusedDayMillis}"
        )
    }
}
