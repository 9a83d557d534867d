/*
 * Handles a next-day tap in a Glance widget by calling the inherited updateDay and logging the
 * event.
 */
package com.belvilio.glance_widgets.tasks

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback
import o0.Analytics
import o0.DayActionKeys

class NextDayAction: BaseActionCallback(), ActionCallback {

    override suspend fun onAction(
        context: Context,
        glanceId: GlanceId,
        parameters: ActionParameters
    ) {

        // A missing dayMillis throws IllegalArgumentException before any update happens; the value
        // only feeds the event, not updateDay.
        requireNotNull(parameters[DayActionKeys.dayMillisKey()]).also { dayMillis ->
            updateDay(context)

            Analytics.trackDay(
                context,
                "nextDayAction?dayMillis=${dayMillis}"
            )
        }
    }
}
