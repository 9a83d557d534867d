/*
 * Handles a previous-day tap without the isProGate check that the month and week actions make: it
 * requires dayMillis, calls updateDay and logs the event.
 */
package com.belvilio.glance_widgets.tasks

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback
import o0.Analytics
import o0.DayActionKeys

class PreviousDayAction: BaseActionCallback(), ActionCallback {

    override suspend fun onAction(
        context: Context,
        glanceId: GlanceId,
        parameters: ActionParameters
    ) {

        // dayMillis is only checked and logged; updateDay receives just the context.
        val dayMillis = requireNotNull(parameters[DayActionKeys.dayMillisKey()]) {
            "Add ${DayActionKeys.dayMillisKey()} parameter in the ActionParameters"
        }

        updateDay(context)

        Analytics.trackDay(
            context,
            "previousDayAction?dayMillis=${dayMillis}"
        )
    }
}
