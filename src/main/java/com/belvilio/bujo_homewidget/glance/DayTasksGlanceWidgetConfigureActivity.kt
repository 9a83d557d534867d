/*
 * Runs the setup screen for a newly placed day-tasks widget. It reads the widget ID from the
 * launching intent and shows ConfigWidget with the stored config. When the user confirms, it saves
 * the choice and notifies both WidgetLauncher and the widget receiver. It then returns RESULT_OK
 * with that same ID.
 */
package com.belvilio.bujo_homewidget.glance

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import app.widget.DayTasksWidgetConfig
import app.widget.WidgetData
import app.widget.WidgetLauncher
import app.widget.WidgetPrefs
import app.widget.ConfigWidget

class DayTasksGlanceWidgetConfigureActivity : AppCompatActivity() {
    /**
     * This stays INVALID_APPWIDGET_ID until onCreate reads the extra, and saveAndFinish sends
     * whatever value it holds.
     */
    private var appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID

    private fun saveAndFinish(config: DayTasksWidgetConfig) {
        WidgetPrefs.saveData(this, WidgetData(isRefreshing = true))
        WidgetPrefs.saveConfig(this, config)

        WidgetLauncher.sendTasksWidgetParams(this, "day-widget-configured?opacity=${config.common.opacity}")
        // The receiver refreshes every day-tasks widget on any broadcast it gets, so this redraws
        // them after the config is saved.
        val broadcastIntent = Intent(this, DayTasksGlanceWidgetReceiver::class.java).apply {
            action = "DayTasksGlanceWidgetReceiver.ACTION_APPWIDGET_CONFIGURED"
            putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        }
        sendBroadcast(broadcastIntent)

        // The widget host expects the same widget ID echoed back together with RESULT_OK.
        val resultValue = Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        setResult(RESULT_OK, resultValue)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This is set before any early exit, so backing out or an invalid ID leaves the host with
        // a cancelled result.
        setResult(RESULT_CANCELED)
        appWidgetId = intent?.extras
            ?.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
            ?: AppWidgetManager.INVALID_APPWIDGET_ID

        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish()
            return
        }

        val config = WidgetPrefs.loadConfig(this)
        setContent {
            ConfigWidget(config = config) { cfg -> saveAndFinish(cfg) }
        }
    }
}
