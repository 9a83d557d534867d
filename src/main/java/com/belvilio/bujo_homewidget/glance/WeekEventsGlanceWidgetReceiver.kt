/*
 * Serves the week-events Glance widget and, for every broadcast it receives, including the
 * configured event, redraws all instances of it alongside normal receiver handling.
 */
package com.belvilio.bujo_homewidget.glance

import android.content.Context
import android.content.Intent
import androidx.glance.appwidget.GlanceAppWidgetReceiver
import androidx.glance.appwidget.updateAll
import app.widget.WeekEventsGlanceWidget
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class WeekEventsGlanceWidgetReceiver : GlanceAppWidgetReceiver() {
  override val glanceAppWidget = WeekEventsGlanceWidget()

  override fun onReceive(
					context: Context,
					intent: Intent
	) {
		// Refresh every instance of the widget on each broadcast
		CoroutineScope(Dispatchers.Default).launch {
			val widget = WeekEventsGlanceWidget()
			// The launch is not awaited, so super.onReceive below runs without waiting for this
			// update to finish.
			widget.updateAll(context)
		}

		super.onReceive(context, intent)
  }
}
