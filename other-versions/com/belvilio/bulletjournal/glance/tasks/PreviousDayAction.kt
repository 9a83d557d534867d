/*
 * Handles a previous-day tap on the tasks widget: it needs a day timestamp, refreshes the tasks
 * widget and logs the step, with no canNavigate check.
 */
package com.belvilio.bulletjournal.glance.tasks

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback

import widget.DayParameters
import widget.WidgetEventLogger

class PreviousDayAction : BaseWidgetAction(), ActionCallback {


    override suspend fun onAction(
        context: Context,
        id: GlanceId,
        parameters: ActionParameters
    ) {
        // Without the key the call throws before refreshing; the timestamp is used only in the log
        // text.
        val dayMillis = parameters[DayParameters.dayMillisKey()]
            ?: throw IllegalArgumentException("Add ${DayParameters.dayMillisKey()} parameter in the ActionParameters")
        updateTasksWidget(context)
        WidgetEventLogger.logTasksWidgetEvent(context, "previousDayAction?dayMillis=$dayMillis")
    }
}
