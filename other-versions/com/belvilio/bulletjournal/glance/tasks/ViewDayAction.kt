/*
 * Opens the day view for a widget click, putting the day-millis parameter into a view-day link; if
 * that parameter is absent, requireNotNull throws IllegalArgumentException.
 */
package com.belvilio.bulletjournal.glance.tasks

import android.content.Context

import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback

import widgets.TasksWidgetKeys
import widgets.WidgetLinks

class ViewDayAction : ActionCallback{
    override suspend fun onAction(
        context: Context,
        glanceId: GlanceId,
        parameters: ActionParameters
    ) {
        WidgetLinks.openDay(context, "view-day?dayMillis=${requireNotNull(parameters[TasksWidgetKeys.dayMillisKey()])}")
    }
}
