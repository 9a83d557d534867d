/*
 * Handles a widget tap on a month range. Both boundary timestamps must be present in the action
 * parameters; the inherited month prefetch then runs before the range is logged.
 */
package com.belvilio.glance_widgets.tasks

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback
import o0.Analytics
import o0.DaysParam

class ViewMonthAction : BaseActionCallback(), ActionCallback {

    override suspend fun onAction(context: Context, glanceId: GlanceId, parameters: ActionParameters) {
        // A missing key throws IllegalArgumentException whose message names the absent parameter.
        val startDay = requireNotNull(parameters[DaysParam.startDayMillis]) {
            "Add ${DaysParam.startDayMillis} parameter in the ActionParameters"
        }
        val endDay = requireNotNull(parameters[DaysParam.endDayMillis]) {
            "Add ${DaysParam.endDayMillis} parameter in the ActionParameters"
        }
        prefetchMonth(context)
        Analytics.logViewMonth(context, "view-month?startDayMillis=$startDay&endDayMillis=$endDay")
    }
}
