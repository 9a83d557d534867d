/*
 * Runs the configuration screen for a newly placed tasks widget: it reads the widget id from the
 * launching intent, shows a Compose screen built from saved preferences, and on confirm saves the
 * settings, logs them and returns the id as an OK result.
 */
package com.belvilio.bulletjournal.glance.tasks

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle

import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity

import widget.TasksWidgetConfigureScreen
import widget.TasksWidgetPreferences
import widget.TasksWidgetSettings
import widget.WidgetEventLogger

class TasksGlanceWidgetConfigureActivity : AppCompatActivity() {
    var appWidgetId: Int = AppWidgetManager.INVALID_APPWIDGET_ID
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Setting a cancelled result first means that leaving before confirming reports
        // cancellation, so the host does not add the widget.
        setResult(RESULT_CANCELED)
        appWidgetId = intent?.extras?.getInt(
            AppWidgetManager.EXTRA_APPWIDGET_ID,
            AppWidgetManager.INVALID_APPWIDGET_ID
        ) ?: AppWidgetManager.INVALID_APPWIDGET_ID

        // Without a valid id there is nothing to configure, so the activity closes with the
        // cancelled result.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish()
            return
        }
        "setup $appWidgetId"
        val viewModel = TasksWidgetPreferences.load(this)
        setContent {
            TasksWidgetConfigureScreen(viewModel) { settings ->
                applyAndFinish(settings)
            }
        }
    }

    private fun applyAndFinish(settings: TasksWidgetSettings) {
        TasksWidgetPreferences.save(this, settings)
        val widgetId = TasksWidgetPreferences.getWidgetId(this)
        val opacity = settings.opacity?.value
        // The event is logged only when the preferences return a widget id; the opacity may be
        // logged as null.
        if (widgetId != null) {
            WidgetEventLogger.logTasksWidgetEvent(
                this,
                "tasks-widget-configured?opacity=$opacity"
            )
        }
        val resultValue = Intent()
        // The widget host expects the same id back in the result extras.
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        setResult(Activity.RESULT_OK, resultValue)
        finish()
    }
}
