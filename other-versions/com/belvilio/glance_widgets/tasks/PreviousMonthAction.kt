/*
 * Handles a previous-month tap: it returns early when isProGate() is false, otherwise requires
 * dayMillis, calls the inherited updateMonth and logs a previous-month event.
 */
package com.belvilio.glance_widgets.tasks

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback
import o0.Analytics
import o0.DayActionKeys

class PreviousMonthAction: BaseActionCallback(), ActionCallback {

    override suspend fun onAction(
        context: Context,
        glanceId: GlanceId,
        parameters: ActionParameters
    ) {
        if(!isProGate()) { return }

        // Without a message, a missing key throws IllegalArgumentException with Kotlin's generic
        // "Required value was null." text.
        requireNotNull(parameters[DayActionKeys.dayMillisKey()]).also { dayMillis ->
            updateMonth(context)

            Analytics.track(
                context,
                "previous-month?dayMillis=${dayMillis}"
            )
        }
    }
}
