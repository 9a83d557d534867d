/*
 * Follows the same pattern as the day-tasks receiver, but for MonthlyCalendarGlanceWidget. Each
 * broadcast, of any action, starts updateAll of every placed month calendar widget on an IO
 * coroutine. The intent then goes to the standard GlanceAppWidgetReceiver handling.
 */
package com.belvilio.bujo_homewidget.glance

import android.content.Context
import android.content.Intent
import androidx.glance.appwidget.GlanceAppWidgetReceiver
import androidx.glance.appwidget.updateAll
import app.widget.MonthlyCalendarGlanceWidget
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MonthCalendarGlanceWidgetReceiver : GlanceAppWidgetReceiver() {
    override val glanceAppWidget: MonthlyCalendarGlanceWidget = MonthlyCalendarGlanceWidget()

    override fun onReceive(context: Context, intent: Intent) {
        // refresh all widgets
        CoroutineScope(Dispatchers.IO).launch {
            MonthlyCalendarGlanceWidget().updateAll(context)
        }

        super.onReceive(context, intent)
    }
}
