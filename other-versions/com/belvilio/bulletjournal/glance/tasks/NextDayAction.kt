/*
 * Action for the next-day button. It loads a day through the inherited loadDay and logs the tap
 * together with the day shown when it was pressed.
 */
package com.belvilio.bulletjournal.glance.tasks

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback
import com.belvilio.bulletjournal.glance.WidgetKeys
import com.belvilio.bulletjournal.glance.WidgetNavigator

class NextDayAction: BaseBulletAction(), ActionCallback {
    override suspend fun onAction(context: Context, glanceId: GlanceId, parameters: ActionParameters) {

        // This throws IllegalArgumentException when the day is missing. The value is used only in
        // the logged event.
        val currentDayMillis = requireNotNull(parameters[WidgetKeys.dayMillis()])

        loadDay(context)

        WidgetNavigator.logEvent(context, "nextDayAction?dayMillis=$currentDayMillis")
    }
}
