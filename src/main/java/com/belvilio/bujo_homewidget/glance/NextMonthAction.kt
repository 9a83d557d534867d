/*
 * Handles a tap that moves the month calendar widget forward a month. It reads the focused day,
 * shows loading, and sends a next-month request carrying that day.
 */
package com.belvilio.bujo_homewidget.glance

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback
import app.widget.WidgetLauncher
import app.widget.dayMillisKey
import app.widget.refreshWidget

class NextMonthAction : ActionCallback, ThrottledAction("NextMonthAction") {
    override suspend fun onAction(context: Context, glanceId: GlanceId, parameters: ActionParameters) {
        // When tryRun returns false, the tap is ignored with no loading state and no request.
        if (!tryRun()) return
        // A missing parameter throws IllegalArgumentException with this message.
        val focusedDayMillis = requireNotNull(parameters[dayMillisKey]) {
            "Add $dayMillisKey parameter in the ActionParameters"
        }
        refreshWidget(context, loadingState = true)
        WidgetLauncher.sendMonthCalendarWidgetParams(
            context = context,
            path = "next-month?focusedDayMillis=$focusedDayMillis"
        )
    }
}
