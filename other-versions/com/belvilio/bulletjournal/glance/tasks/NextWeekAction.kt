/*
 * Handles a next-week tap on the weekly events widget: once the inherited canNavigate check
 * passes, it needs a days count and a day timestamp, then refreshes that widget and logs the step.
 */
package com.belvilio.bulletjournal.glance.tasks

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback

import widget.DayParameters
import widget.WeekParameters
import widget.WidgetEventLogger

class NextWeekAction : BaseWidgetAction(), ActionCallback {


    override suspend fun onAction(
        context: Context,
        id: GlanceId,
        parameters: ActionParameters
    ) {
        // If the check fails, the call returns before any parameter is read, so nothing is
        // refreshed or logged.
        if (!canNavigate()) return

        // A missing value throws, so the refresh and log below never run; both values only feed
        // the log text.
        val days = parameters[WeekParameters.daysKey()]
            ?: throw IllegalArgumentException("Add ${WeekParameters.daysKey()} parameter in the ActionParameters")
        val dayMillis = parameters[DayParameters.dayMillisKey()]
            ?: throw IllegalArgumentException("Add ${DayParameters.dayMillisKey()} parameter in the ActionParameters")
        updateWeeklyEventsWidget(context)
        WidgetEventLogger.logWeeklyEventsEvent(context, "next-week?days=$days&dayMillis=$dayMillis")
    }
}
