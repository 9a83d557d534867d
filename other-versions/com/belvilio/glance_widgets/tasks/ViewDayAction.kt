/*
 * Handles a widget tap on a day by reading the required day timestamp parameter and logging it; a
 * missing parameter makes requireNotNull throw.
 */
package com.belvilio.glance_widgets.tasks

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback
import o0.Analytics
import o0.DayActionKeys

class ViewDayAction : ActionCallback {

    override suspend fun onAction(context: Context, glanceId: GlanceId, parameters: ActionParameters) {
        val dayMillis = requireNotNull(parameters[DayActionKeys.dayMillis])
        Analytics.logViewDay(context, "view-day?dayMillis=$dayMillis")
    }
}
