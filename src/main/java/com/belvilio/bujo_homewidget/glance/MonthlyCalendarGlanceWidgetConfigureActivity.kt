/*
 * Lets the user choose settings for a month calendar widget, saves them, and tells both the widget
 * and the app side to refresh. onCreate reads the widget id from the launching intent and stops at
 * once if there is none. Otherwise it loads the stored config and shows a Compose screen whose
 * callback is configureWidget. configureWidget broadcasts to the receiver, saves a fetching
 * placeholder and the chosen config, and sends the settings as a query path. It then returns
 * RESULT_OK with the same id.
 */
package com.belvilio.bujo_homewidget.glance

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import app.widget.MonthCalendarWidgetConfig
import app.widget.MonthCalendarStore
import app.widget.MonthCalendarWidgetData
import app.widget.WidgetLauncher
import app.widget.renderConfigWidget

class MonthlyCalendarGlanceWidgetConfigureActivity : AppCompatActivity() {

    private var appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set first, so that backing out or an early finish reports a cancelled setup to the
        // widget host.
        setResult(Activity.RESULT_CANCELED)
        appWidgetId =
            intent?.extras?.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
                ?: AppWidgetManager.INVALID_APPWIDGET_ID
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish()
            return
        }
        val currentConfig = MonthCalendarStore.loadConfig(this)
        setContent {
            renderConfigWidget(currentConfig) { configureWidget(it) }
        }
    }

    private fun configureWidget(config: MonthCalendarWidgetConfig) {
        // notify the widget receiver that configuration has finished so the widget can update
        val intent = Intent(this, MonthCalendarGlanceWidgetReceiver::class.java).apply {
            action = "MonthCalendarGlanceWidgetReceiver.ACTION_APPWIDGET_CONFIGURED"
            putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        }
        sendBroadcast(intent)

        // mark the widget data as fetching, then store the chosen config
        MonthCalendarStore.saveData(this, MonthCalendarWidgetData(isFetching = true))
        MonthCalendarStore.saveConfig(this, config)
        // With opacity 0.8, textScale 1.0 and textColor 5, the path is
        // "month-widget-configured?opacity=0.8&textScale=1.0&textColor=5".
        WidgetLauncher.sendMonthCalendarWidgetParams(
            context = this@MonthlyCalendarGlanceWidgetConfigureActivity,
            path = "month-widget-configured?opacity=" + "${config.common.opacity}&textScale=${config.common.textScale}&textColor=${config.common.textColor}"
        )

        // Make sure we pass the original appWidgetId
        val updateValue = Intent().apply {
            putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        }

        setResult(RESULT_OK, updateValue)
        finish()

    }

}
