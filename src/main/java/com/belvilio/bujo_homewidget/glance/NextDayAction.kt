/*
 * Handles a tap that moves the tasks widget forward one day. After a throttle check, it reads the
 * current day, puts the widget into a loading state, and asks the app side to load the next day.
 */
package com.belvilio.bujo_homewidget.glance

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback
import app.widget.WidgetLauncher
import app.widget.dayMillisKey
import app.widget.updateWidget

class NextDayAction : ActionCallback, ThrottledAction("NextDayAction") {
    override suspend fun onAction(context: Context, glanceId: GlanceId, parameters: ActionParameters) {
        if (!tryRun()) return
        // Throws if the tapped control did not attach dayMillisKey.
        val dayMillis = requireNotNull(parameters[dayMillisKey])
        updateWidget(context, loadingState = true)
        WidgetLauncher.sendTasksWidgetParams(
            context = context, path = "next-day?dayMillis=${dayMillis}"
        )

    }
}
