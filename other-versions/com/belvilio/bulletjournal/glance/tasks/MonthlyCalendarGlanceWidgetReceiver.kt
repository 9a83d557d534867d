/*
 * Receiver for the monthly calendar widget. On update intents that WidgetNavigator recognises, a
 * background coroutine stamps and redraws every placed instance, then asks WidgetRefresher to
 * refresh. The base receiver still handles every intent afterwards, so the usual Glance update
 * flow runs as well.
 */
package com.belvilio.bulletjournal.glance.tasks

import android.content.Context
import android.content.Intent
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.GlanceAppWidgetReceiver
import androidx.glance.appwidget.state.updateAppWidgetState
import androidx.glance.appwidget.updateAll
import com.belvilio.bulletjournal.glance.MonthlyCalendarGlanceWidget
import com.belvilio.bulletjournal.glance.WidgetFlags
import com.belvilio.bulletjournal.glance.WidgetKeys
import com.belvilio.bulletjournal.glance.WidgetNavigator
import com.belvilio.bulletjournal.glance.WidgetRefresher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class MonthlyCalendarGlanceWidgetReceiver : GlanceAppWidgetReceiver() {

    companion object

    override val glanceAppWidget: GlanceAppWidget = MonthlyCalendarGlanceWidget()

    private suspend fun observeData(context: Context) {
        // The redraw runs before the refresh request, so the widgets are drawn from stored state
        // first.
        updateWidget(context, MonthlyCalendarGlanceWidget())
        WidgetRefresher.refresh(context, null)
    }

    // Stamps the state of every placed instance of the widget, then redraws them all
    private suspend fun updateWidget(context: Context, widget: GlanceAppWidget) {
        val manager = GlanceAppWidgetManager(context)
        val glanceIds = manager.getGlanceIds(widget.javaClass)
        glanceIds.forEach { glanceId ->
            updateAppWidgetState(context, glanceId) {
                // All three writes happen inside one updateAppWidgetState call for each glance id.
                // The two pending flags are cleared before updateAll redraws.
                it[WidgetKeys.lastUpdated()] = System.currentTimeMillis().toInt()
                it[WidgetKeys.reloadPending()] = false
                it[WidgetFlags.pendingRefresh()] = false
            }
        }
        widget.updateAll(context)
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (WidgetNavigator.isUpdateIntent(intent)) {
            // onReceive returns without waiting, so the work runs in its own scope. cancel() in
            // finally ends that scope once observeData finishes or throws.
            val scope = CoroutineScope(Dispatchers.Default)
            scope.launch {
                try {
                    observeData(context)
                } finally {
                    cancel()
                }
            }
        }
        super.onReceive(context, intent)
    }

}
