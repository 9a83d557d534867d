/*
 * Refreshes the tasks widget and logs a refresh-day event on each tap; it reads no parameters and
 * has no canNavigate check.
 */
package com.belvilio.bulletjournal.glance.tasks

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback

import widget.WidgetEventLogger

class RefreshDayAction : BaseWidgetAction(), ActionCallback {

    override suspend fun onAction(
        context: Context,
        id: GlanceId,
        parameters: ActionParameters
    ) {
        updateTasksWidget(context)
        WidgetEventLogger.logTasksWidgetEvent(context, "refresh-day")
    }
}
