/*
 * Refreshes the tasks, weekly-events and monthly-calendar widgets when a refresh broadcast
 * arrives. onReceive checks the intent with WidgetLinks.isRefreshIntent and, on a match, runs
 * observeData on an IO coroutine. observeData updates each of the three widget types in turn, then
 * calls WidgetDataRefresher. Every broadcast, refresh or not, still reaches the base receiver.
 */
package com.belvilio.bulletjournal.glance.tasks

import android.content.Context
import android.content.Intent

import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.GlanceAppWidgetReceiver
import androidx.glance.appwidget.state.updateAppWidgetState
import androidx.glance.appwidget.updateAll

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import widgets.CommonWidgetKeys
import widgets.MonthlyCalendarGlanceWidget
import widgets.TasksGlanceWidget
import widgets.TasksWidgetKeys
import widgets.WeeklyEventsGlanceWidget
import widgets.WidgetDataRefresher
import widgets.WidgetLinks

class TasksGlanceWidgetReceiver : GlanceAppWidgetReceiver() {

    override val glanceAppWidget: GlanceAppWidget = TasksGlanceWidget()
    suspend fun observeData(context: Context) {
        updateWidget(context, TasksGlanceWidget())
        updateWidget(context, WeeklyEventsGlanceWidget())
        updateWidget(context, MonthlyCalendarGlanceWidget())
        WidgetDataRefresher.refresh(context, null)
    }
    /**
     * Works on one widget type per call: it stamps an update time and clears both flag keys in
     * each placed instance's state, then redraws all instances of that type.
     */
    suspend fun updateWidget(context: Context, appWidget: GlanceAppWidget){
        val manager = GlanceAppWidgetManager(context)
        // The class object must match exactly, so instances of the other two widget types are left
        // untouched here.
        manager.getGlanceIds(appWidget::class.java).forEach{
            updateAppWidgetState(context, it) { data ->
                data[TasksWidgetKeys.updatedAtKey()] = System.currentTimeMillis().toInt()
                data[TasksWidgetKeys.flagKey()] = false
                data[CommonWidgetKeys.flagKey()] = false
            }
        }
        // Runs after every state write has finished, so the redraw reads the new values.
        appWidget.updateAll(context)
    }
    override fun onReceive(context: Context, intent: Intent) {
        if(WidgetLinks.isRefreshIntent(intent)){
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    observeData(context)
                } finally {
                    // The scope is created for this broadcast only, so release it once done
                    cancel()
                }
            }
        }
        super.onReceive(context, intent)
    }

    companion object
}
