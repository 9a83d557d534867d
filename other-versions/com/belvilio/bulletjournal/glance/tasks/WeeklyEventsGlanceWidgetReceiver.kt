/*
 * Receives the system's widget broadcasts for the weekly events widget; GlanceAppWidgetReceiver
 * routes them to the widget instance held here, and onReceive only defers to that parent handling.
 */
package com.belvilio.bulletjournal.glance.tasks

import android.content.Context
import android.content.Intent
import androidx.compose.runtime.internal.StabilityInferred
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetReceiver
import m0.WeeklyEventsGlanceWidget

@StabilityInferred(parameters = 0)
class WeeklyEventsGlanceWidgetReceiver : GlanceAppWidgetReceiver() {
  override val glanceAppWidget: GlanceAppWidget = WeeklyEventsGlanceWidget()

  override fun onReceive(context: Context, intent: Intent) {
    super.onReceive(context, intent)
  }
}
