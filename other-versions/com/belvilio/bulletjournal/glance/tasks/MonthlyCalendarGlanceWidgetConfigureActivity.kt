/*
 * Configuration screen for a monthly calendar widget. It reads the widget id from the launching
 * intent and shows WidgetConfigScreen filled with the stored config. On save it stores the choice,
 * tracks it, returns RESULT_OK with the widget id and closes. Until then the result stays
 * RESULT_CANCELED.
 */
package com.belvilio.bulletjournal.glance.tasks

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import com.belvilio.bulletjournal.glance.WidgetConfig
import com.belvilio.bulletjournal.glance.WidgetConfigScreen
import com.belvilio.bulletjournal.glance.WidgetConfigStore
import com.belvilio.bulletjournal.glance.WidgetNavigator

class MonthlyCalendarGlanceWidgetConfigureActivity : AppCompatActivity() {
    private var appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID

    private fun saveConfiguration(config: WidgetConfig) {
        WidgetConfigStore.save(this, config)
        // The event is tracked only when readSaved returns a value after the save, but its fields
        // come from config, not from what was read back.
        WidgetConfigStore.readSaved(this)?.let {
            WidgetNavigator.trackEvent(
                this,
                "monthly-calendar-widget-configured?opacity=${config.style.opacity}&textScale=${config.style.textScale}&textColor=${config.style.textColor}"
            )
        }
        setResult(
            RESULT_OK, Intent().putExtra(
                AppWidgetManager.EXTRA_APPWIDGET_ID,
                appWidgetId
            )
        )
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is set first, so backing out or finishing early reports a cancelled setup to the
        // widget host.
        setResult(RESULT_CANCELED)

        appWidgetId = intent?.extras?.getInt(
            AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID
        ) ?: AppWidgetManager.INVALID_APPWIDGET_ID

        // A missing extra falls back to INVALID_APPWIDGET_ID, and then there is no widget to set
        // up, so the activity closes with the cancelled result.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish()
            return
        }
        "setup $appWidgetId"
        val current = WidgetConfigStore.load(this@MonthlyCalendarGlanceWidgetConfigureActivity)
        setContent {
            WidgetConfigScreen(
                current = current,
                saveConfiguration = { config -> saveConfiguration(config) }
            )
        }

    }
}
