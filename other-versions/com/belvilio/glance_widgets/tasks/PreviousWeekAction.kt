/*
 * Handles a previous-week tap: it returns early when isProGate() is false, otherwise reads days
 * and dayMillis, calls updateWeek and logs both values.
 */
package com.belvilio.glance_widgets.tasks

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback
import o0.Analytics
import o0.DayActionKeys
import o0.DaysParam

class PreviousWeekAction: BaseActionCallback(), ActionCallback {

    override suspend fun onAction(
        context: Context,
        glanceId: GlanceId,
        parameters: ActionParameters
    ) {
        if(!isProGate()) { return }

        // days is read before dayMillis is checked, so either missing key throws with the generic
        // null message and no update happens.
        val days = requireNotNull(parameters[DaysParam.daysKey()]).toInt()

        requireNotNull(parameters[DayActionKeys.dayMillisKey()]).also { dayMillis ->
            updateWeek(context)

            Analytics.trackWeek(
                context,
                "previous-week?days=${days}&dayMillis=${dayMillis}"
            )
        }
    }
}
