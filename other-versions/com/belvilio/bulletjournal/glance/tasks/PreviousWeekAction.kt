/*
 * Handles a previous-week tap on the weekly events widget: behind canNavigate it needs a days
 * count and a day timestamp, then refreshes the weekly events widget and logs both values.
 */
package com.belvilio.bulletjournal.glance.tasks

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback

import widget.DayParameters
import widget.WeekParameters
import widget.WidgetEventLogger

class PreviousWeekAction : BaseWidgetAction(), ActionCallback {

    override suspend fun onAction(
        context: Context,
        id: GlanceId,
        parameters: ActionParameters
    ) {
        if (!canNavigate()) return
        // Each missing value throws with the same generic message, so the error text does not say
        // which key was absent.
        val days = parameters[WeekParameters.daysKey()]
            ?: throw IllegalArgumentException("Required value was null.")
        val dayMillis = parameters[DayParameters.dayMillisKey()]
            ?: throw IllegalArgumentException("Required value was null.")
        updateWeeklyEventsWidget(context)
        WidgetEventLogger.logWeeklyEventsEvent(context, "previous-week?days=$days&dayMillis=$dayMillis")
    }
}
