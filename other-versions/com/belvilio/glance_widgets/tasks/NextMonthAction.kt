/*
 * Handles a next-month tap: it returns early when isProGate() is false, otherwise requires
 * dayMillis, calls the inherited updateMonth and logs a next-month event.
 */
package com.belvilio.glance_widgets.tasks

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback
import o0.Analytics
import o0.DayActionKeys

class NextMonthAction: BaseActionCallback(), ActionCallback {

    override suspend fun onAction(
        context: Context,
        glanceId: GlanceId,
        parameters: ActionParameters
    ) {
        if(!isProGate()) { return }

        // The lazy message names the missing key in the thrown IllegalArgumentException; dayMillis
        // is used only in the event.
        requireNotNull(parameters[DayActionKeys.dayMillisKey()]) {
            "Add ${DayActionKeys.dayMillisKey()} parameter in the ActionParameters"
        }.also { dayMillis ->
            updateMonth(context)

            Analytics.track(
                context,
                "next-month?dayMillis=${dayMillis}"
            )
        }
    }
}
