/*
 * Handles a previous-month tap on the monthly calendar widget: behind the inherited canNavigate
 * check it needs a day timestamp, refreshes the calendar widget and logs the step.
 */
package com.belvilio.bulletjournal.glance.tasks

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback

import widget.DayParameters
import widget.WidgetEventLogger

class PreviousMonthAction : BaseWidgetAction(), ActionCallback {


    override suspend fun onAction(
        context: Context,
        id: GlanceId,
        parameters: ActionParameters
    ) {
        if (!canNavigate()) return
        // A missing timestamp throws with a generic message that does not name the key; the value
        // only feeds the log.
        val dayMillis = parameters[DayParameters.dayMillisKey()]
            ?: throw IllegalArgumentException("Required value was null.")
        updateMonthlyCalendarWidget(context)
        WidgetEventLogger.logMonthlyCalendarEvent(context, "previous-month?dayMillis=$dayMillis")
    }
}
