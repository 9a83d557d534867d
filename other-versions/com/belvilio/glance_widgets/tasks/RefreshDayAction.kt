/*
 * Handles a refresh tap by calling the inherited updateDay and logging a refresh-day event; it
 * reads no action parameters and makes no isProGate check.
 */
package com.belvilio.glance_widgets.tasks

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback
import o0.Analytics

class RefreshDayAction: BaseActionCallback(), ActionCallback {

    override suspend fun onAction(
        context: Context,
        glanceId: GlanceId,
        parameters: ActionParameters
    ) {
        updateDay(context)
        Analytics.trackDay(context, "refresh-day")
    }
}
