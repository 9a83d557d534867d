/*
 * Handles a next-week tap: it returns early when isProGate() is false, otherwise reads the days
 * count and dayMillis, calls the inherited updateWeek and logs both values.
 */
package com.belvilio.glance_widgets.tasks

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback
import o0.Analytics
import o0.DayActionKeys
import o0.DaysParam

class NextWeekAction: BaseActionCallback(), ActionCallback {

    override suspend fun onAction(
        context: Context,
        glanceId: GlanceId,
        parameters: ActionParameters
    ) {
        if(!isProGate()) { return }

        // Both parameters are checked before updateWeek runs, so a missing one throws
        // IllegalArgumentException naming its key and nothing is updated.
        val days = requireNotNull(parameters[DaysParam.daysKey()]) {
            "Add ${DaysParam.daysKey()} parameter in the ActionParameters"
        }.toInt()

        val dayMillis = requireNotNull(parameters[DayActionKeys.dayMillisKey()]) {
            "Add ${DayActionKeys.dayMillisKey()} parameter in the ActionParameters"
        }

        updateWeek(context)

        Analytics.trackWeek(
            context,
            "next-week?days=${days}&dayMillis=${dayMillis}"
        )
    }
}
