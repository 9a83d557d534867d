/*
 * Action for the next-month button. When canNavigate allows it, the action loads a month through
 * the inherited loadMonth and tracks the tap with the day that was shown.
 */
package com.belvilio.bulletjournal.glance.tasks

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback
import com.belvilio.bulletjournal.glance.WidgetKeys
import com.belvilio.bulletjournal.glance.WidgetNavigator

class NextMonthAction : BaseBulletAction(), ActionCallback {
    override suspend fun onAction(
        context: Context,
        glanceId: GlanceId,
        parameters: ActionParameters
    ) {
        // This check comes before the parameter check, so a blocked tap returns quietly and never
        // throws, even without dayMillis.
        if (!canNavigate()) return

        val currentDayMillis = parameters[WidgetKeys.dayMillis()]
            ?: throw IllegalArgumentException("Add ${WidgetKeys.dayMillis()} parameter in the ActionParameters")

        loadMonth(context)

        WidgetNavigator.trackEvent(
            context, "next-month?dayMillis=$currentDayMillis"
        )
    }
}
