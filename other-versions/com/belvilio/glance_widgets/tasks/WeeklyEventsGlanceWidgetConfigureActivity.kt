/*
 * Configures the weekly events widget with the same flow as the tasks setup screen: read the
 * widget id, show a Compose form seeded with the stored weekly config, then save, log and return
 * the id. Only the form's submit callback replaces the initial cancel result.
 */
package com.belvilio.glance_widgets.tasks

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import o0.Analytics
import o0.WeeklyEventsContent
import o0.WeeklyEventsWidgetConfig
import o0.WidgetConfigRepository

class WeeklyEventsGlanceWidgetConfigureActivity : AppCompatActivity() {

    private var widgetId: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Cancellation is the default result until saveAndFinish sets RESULT_OK.
        setResult(RESULT_CANCELED)

        widgetId = intent?.extras?.getInt(
            AppWidgetManager.EXTRA_APPWIDGET_ID,
            AppWidgetManager.INVALID_APPWIDGET_ID,
        ) ?: AppWidgetManager.INVALID_APPWIDGET_ID

        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish()
            return
        }

        val initialConfig = WidgetConfigRepository.loadWeeklyConfig(this)

        setContent {
            WeeklyEventsContent.Content(initialConfig = initialConfig) { payload ->
                saveAndFinish(payload)
            }
        }
    }

    private fun saveAndFinish(config: WeeklyEventsWidgetConfig) {
        WidgetConfigRepository.saveWeekly(this, config)
        // Logging happens only when isConfigured returns a non-null value; the save above runs
        // regardless.
        val wasAlreadyConfigured = WidgetConfigRepository.isConfigured(this)
        if (wasAlreadyConfigured != null) {
            // Appearance must be non-null at this point, otherwise the !! throws before any result
            // is returned.
            val opacity = config.appearance!!.opacity
            val textScale = config.appearance!!.textScale
            Analytics.logWeeklyConfigured(
                this,
                "weekly-events-widget-configured?opacity=$opacity&textScale=$textScale&textColor=${config.appearance!!.textColor}" +
                    "&dayNumbers=${config.dayNumbers}&startDay=${config.startDay}",
            )
        }

        val resultIntent = Intent()
        // The host expects the same widget id back in the OK result to know which widget was
        // configured.
        resultIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }
}
