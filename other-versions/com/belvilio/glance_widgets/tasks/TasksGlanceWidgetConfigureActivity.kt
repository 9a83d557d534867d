/*
 * Runs a home-screen widget's setup screen. It reads the widget id from the launch intent and
 * shows a Compose form seeded with the stored tasks config. On submit it saves the config, may log
 * it, and returns the id to the host. The cancel result set first stays in force unless the form's
 * callback completes.
 */
package com.belvilio.glance_widgets.tasks

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import o0.Analytics
import o0.MonthlyCalendarContent
import o0.TasksWidgetConfig
import o0.WidgetConfigRepository

class TasksGlanceWidgetConfigureActivity : AppCompatActivity() {

    private var widgetId: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Set before anything else so that backing out or an early finish reports cancellation to
        // the widget host.
        setResult(RESULT_CANCELED)

        widgetId = intent?.extras?.getInt(
            AppWidgetManager.EXTRA_APPWIDGET_ID,
            AppWidgetManager.INVALID_APPWIDGET_ID,
        ) ?: AppWidgetManager.INVALID_APPWIDGET_ID

        // A launch without the id extra yields the invalid sentinel and closes at once.
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish()
            return
        }

        val initialConfig = WidgetConfigRepository.loadTasksConfig(this)

        setContent {
            MonthlyCalendarContent.Content(initialConfig = initialConfig) { payload ->
                saveAndFinish(payload)
            }
        }
    }

    private fun saveAndFinish(config: TasksWidgetConfig) {
        WidgetConfigRepository.saveTasks(this, config)
        val wasAlreadyConfigured = WidgetConfigRepository.isConfigured(this)
        if (wasAlreadyConfigured != null) {
            Analytics.logTasksConfigured(this, "tasks-widget-configured?opacity=${config.appearance?.opacity}")
        }

        val resultIntent = Intent()
        resultIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }
}
