/*
 * Configuration screen the host opens when a week-events widget is placed. onCreate sets the
 * result to cancelled by default, reads the widget id, and shows the config form filled in from
 * the stored config. Applying the form saves placeholder data marked as fetching, saves the
 * config, and sends the chosen options to the week-events widget. It then broadcasts a configured
 * event to the receiver and returns OK with the widget id.
 */
package com.belvilio.bujo_homewidget.glance

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import app.widget.WeekEventsStore
import app.widget.WeekEventsWidgetConfig
import app.widget.WeekEventsWidgetData
import app.widget.WidgetLauncher
import app.widget.showConfigWidget

class WeekEventsGlanceWidgetConfigureActivity : AppCompatActivity() {
	/**
	 * Stays INVALID until onCreate reads the host's extra; saveConfigAndFinish then uses the same
	 * id for both the broadcast and the result.
	 */
	private var appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID

	private fun saveConfigAndFinish(config: WeekEventsWidgetConfig) {
		// Before we finish, mark the widget data as fetching
		WeekEventsStore.saveData(this, WeekEventsWidgetData(isFetching = true))
		// Save the configured options
		WeekEventsStore.saveConfig(this, config)

		WidgetLauncher.sendWeekEventsWidgetParams(
						this,
						"week-widget-configured?" +
										"opacity=${config.common.opacity}" +
										"&textScale=${config.common.textScale}" +
										"&textColor=${config.common.textColor}" +
										"&dayNumbers=${config.dayNumbers}" +
										"&startDay=${config.startDay}"
		)

		// Notify the receiver that the widget has been configured
		sendBroadcast(
						Intent(
										this,
										WeekEventsGlanceWidgetReceiver::class.java
						).apply {
							action = "WeekEventsGlanceWidgetReceiver.ACTION_APPWIDGET_CONFIGURED"
							putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
						})

		val resultValue = Intent()
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
		setResult(RESULT_OK, resultValue)
		finish()
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		// Set the result to CANCELED.
		// This lets the widget host know if the user backs out of this activity.
		setResult(RESULT_CANCELED)

		// A missing intent, missing extras or absent id all fall back to INVALID, which ends the
		// activity with the cancelled result already set.
		appWidgetId = intent?.extras?.getInt(
				AppWidgetManager.EXTRA_APPWIDGET_ID,
				AppWidgetManager.INVALID_APPWIDGET_ID
		) ?: AppWidgetManager.INVALID_APPWIDGET_ID
		if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			finish()
			return
		}

		val initialState = WeekEventsStore.loadConfig(this)

		setContent {
			showConfigWidget(initialState, onApply = { saveConfigAndFinish(it) })
		}
	}
}
