/*
 * Configuration screen for a monthly-calendar widget: it reads the widget id from the launching
 * intent, shows WidgetUi with the stored config, and on save persists the config, may log it, and
 * returns RESULT_OK with that id.
 */
package com.belvilio.glance_widgets.tasks

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import o0.Analytics
import o0.WidgetConfigRepository
import o0.WidgetConfigState
import o0.WidgetUi

class MonthlyCalendarGlanceWidgetConfigureActivity : AppCompatActivity() {
    var appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID

    public override fun onCreate(icicle: Bundle?) {
        super.onCreate(icicle)
        // Setting canceled first means backing out or finishing early reports RESULT_CANCELED to
        // the widget host.
        setResult(RESULT_CANCELED)

        appWidgetId = intent?.extras?.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
            ?: AppWidgetManager.INVALID_APPWIDGET_ID
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish()
            return
        }

        val config = WidgetConfigRepository.loadConfig(this)
        setContent {
            WidgetUi(
                config = config,
                onSave = { saveConfig(it) }
            )
        }
    }

    fun saveConfig(config: WidgetConfigState) {
        WidgetConfigRepository.persist(this, config)

        // The event is sent only when existing returns non-null, and that check runs after
        // persist.
        val existing = WidgetConfigRepository.existing(this)
        if(existing != null) {
            Analytics.track(
                this,
                "monthly-calendar-widget-configured?" +
                        "opacity=${config.settings.opacity}&" +
                        "textScale=${config.settings.textScale}&" +
                        "textColor=${config.settings.textColor}"
            )
        }

        // Inside apply, this is the Intent, while setResult resolves to the activity's method.
        Intent().apply {
            putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            setResult(RESULT_OK, this)
        }
        finish()
    }
}
