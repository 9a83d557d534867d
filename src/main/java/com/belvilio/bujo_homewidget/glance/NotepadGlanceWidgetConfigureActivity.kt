/*
 * Configures one notepad widget instance. onCreate reads the widget id, finishes if it is missing,
 * and loads that instance's config by id. It then shows ConfigWidget, whose choice goes to
 * onConfigSelected. onConfigSelected broadcasts to the notepad receiver, saves the config under
 * the id, and sends opacity, title and id to the app side. It returns RESULT_OK with the original
 * id.
 */
package com.belvilio.bujo_homewidget.glance

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import app.widget.NotepadGlanceWidgetReceiver
import app.widget.NotepadWidgetConfig
import app.widget.NotepadWidgetStore
import app.widget.WidgetLauncher
import app.widget.ConfigWidget

class NotepadGlanceWidgetConfigureActivity : AppCompatActivity() {

    private var appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reports a cancelled setup unless onConfigSelected later replaces it with RESULT_OK.
        setResult(Activity.RESULT_CANCELED)
        appWidgetId =
            intent?.extras?.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
                ?: AppWidgetManager.INVALID_APPWIDGET_ID
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish()
            return
        }
        // The store is keyed by the id as a string, so each notepad widget keeps its own settings.
        val currentConfig = NotepadWidgetStore.loadConfig(this, appWidgetId.toString())
        setContent {
            ConfigWidget(
                context = this,
                config = currentConfig,
                appWidgetId = appWidgetId.toString()
            ) { config ->
                onConfigSelected(config = config)

            }
        }
    }

    private fun onConfigSelected(
        config: NotepadWidgetConfig
    ) {
        // notify the widget receiver that configuration has finished so the widget can update
        val intent = Intent(this, NotepadGlanceWidgetReceiver::class.java).apply {
            action = "NotepadGlanceWidgetReceiver.ACTION_APPWIDGET_CONFIGURED"
            putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        }
        sendBroadcast(intent)
        // Saved under the same string key that onCreate loads from.
        NotepadWidgetStore.saveConfig(this, appWidgetId.toString(), config)
        WidgetLauncher.sendNotepadWidgetParams(
            context = this@NotepadGlanceWidgetConfigureActivity,
            path = "notepad-widget-configured?opacity=${config.common.opacity}&notepadTitle=${Uri.encode(config.notepadTitle)}&appWidgetId=$appWidgetId"
        )

        // Make sure we pass the original appWidgetId
        val updateValue = Intent().apply {
            putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        }
        setResult(RESULT_OK, updateValue)
        finish()
    }

    companion object {
        const val LINE_LIMIT: Int = 8
    }
}
