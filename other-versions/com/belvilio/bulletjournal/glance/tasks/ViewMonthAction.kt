/*
 * Handles a widget click that opens a month range. It reads the start and end day millis from the
 * action parameters, calls prepareMonthView from BaseBulletAction, then passes both values in a
 * view-month link to WidgetLinks.openMonth.
 */
package com.belvilio.bulletjournal.glance.tasks

import android.content.Context

import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback

import widgets.CalendarActionKeys
import widgets.WidgetLinks

class ViewMonthAction : BaseBulletAction(), ActionCallback {
    override suspend fun onAction(
        context: Context,
        glanceId: GlanceId,
        parameters: ActionParameters
    ) {
        // Either missing key throws IllegalArgumentException naming that key, and both checks run
        // before any other call, so nothing is prepared or opened on bad input.
        val startDayMillis = parameters[CalendarActionKeys.startDayMillisKey()]
            ?: throw IllegalArgumentException(
                "Add ${CalendarActionKeys.startDayMillisKey()} parameter in the ActionParameters"
            )
        val endDayMillis = parameters[CalendarActionKeys.endDayMillisKey()]
            ?: throw IllegalArgumentException(
                "Add ${CalendarActionKeys.endDayMillisKey()} parameter in the ActionParameters"
            )

        prepareMonthView(context)
        WidgetLinks.openMonth(context, "view-month?startDayMillis=$startDayMillis&endDayMillis=$endDayMillis")
    }
}
