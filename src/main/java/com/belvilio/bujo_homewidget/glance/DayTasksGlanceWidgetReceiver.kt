/*
 * Ties DayTasksGlanceWidget to app-widget broadcasts. On every broadcast, whatever its action, it
 * redraws all placed instances before the standard receiver handling runs.
 */
package com.belvilio.bujo_homewidget.glance

import android.content.Context
import android.content.Intent
import androidx.glance.appwidget.GlanceAppWidgetReceiver
import androidx.glance.appwidget.updateAll
import app.widget.DayTasksGlanceWidget
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DayTasksGlanceWidgetReceiver : GlanceAppWidgetReceiver() {
    override val glanceAppWidget: DayTasksGlanceWidget = DayTasksGlanceWidget()

    override fun onReceive(context: Context, intent: Intent) {
        // refresh all widgets
        CoroutineScope(Dispatchers.IO).launch {
            DayTasksGlanceWidget().updateAll(context)
        }

        super.onReceive(context, intent)
    }
}
