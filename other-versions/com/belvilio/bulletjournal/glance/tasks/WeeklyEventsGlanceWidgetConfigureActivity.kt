/*
 * Configuration screen shown when a weekly-events widget is placed. onCreate sets a canceled
 * result, reads the widget id and shows WeeklyEventsConfigScreen with the stored config. When the
 * screen reports a choice, applyConfiguration saves it, sends a configured link if the store finds
 * a widget, and returns RESULT_OK with the id.
 */
package com.belvilio.bulletjournal.glance.tasks

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle

import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity

import widgets.WeeklyEventsConfig
import widgets.WeeklyEventsConfigScreen
import widgets.WeeklyEventsConfigStore
import widgets.WidgetLinks

class WeeklyEventsGlanceWidgetConfigureActivity : AppCompatActivity() {
    /**
     * Stays INVALID_APPWIDGET_ID until onCreate reads the launch intent; applyConfiguration
     * returns it in the result.
     */
    private var appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID

    private fun applyConfiguration(x: WeeklyEventsConfig){
        WeeklyEventsConfigStore.save(this@WeeklyEventsGlanceWidgetConfigureActivity, x)

        WeeklyEventsConfigStore.findAppWidget(this@WeeklyEventsGlanceWidgetConfigureActivity)?.let { appWidget ->
            val opacity = x.style()!!.opacity()
            val textSize = x.style()!!.textScale()
            val textColor = x.style()!!.textColor()

            WidgetLinks.notifyConfigured(
                this@WeeklyEventsGlanceWidgetConfigureActivity,
                "weekly-events-widget-configured?opacity=$opacity&textScale=$textSize&textColor=$textColor&dayNumbers=${x.dayNumbers()}&startDay=${x.startDay()}"
            )
        }

        val resultValue = Intent().apply {
            putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        }
        setResult(RESULT_OK, resultValue)
        finish()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Set first, so backing out or finishing early reports the configuration as canceled.
        setResult(RESULT_CANCELED)

        // A missing extras bundle and a missing key both end as INVALID_APPWIDGET_ID.
        appWidgetId = intent?.extras?.getInt(
            AppWidgetManager.EXTRA_APPWIDGET_ID,
            AppWidgetManager.INVALID_APPWIDGET_ID
        ) ?: AppWidgetManager.INVALID_APPWIDGET_ID
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish()
            return
        }

        val x = WeeklyEventsConfigStore.load(this)
        setContent{
            WeeklyEventsConfigScreen(x){ config ->
                applyConfiguration(config)
            }
        }
    }
}
