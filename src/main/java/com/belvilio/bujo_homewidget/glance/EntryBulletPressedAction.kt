/*
 * Handles a tap on an entry's bullet in a widget. It returns early when tryRun() is false, then
 * reads the clicked entry and bullet IDs and refreshes the widgets. It then forwards both IDs to
 * the app through WidgetLauncher.
 */
package com.belvilio.bujo_homewidget.glance

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback
import app.widget.WidgetLauncher
import app.widget.clickedBulletIdKey
import app.widget.clickedEntryIdKey
import app.widget.refreshAllWidgets
import app.widget.updateWidget

class EntryBulletPressedAction : ThrottledAction("EntryBulletPressedAction"), ActionCallback {
    override suspend fun onAction(context: Context, id: GlanceId, parameters: ActionParameters) {
        if (!tryRun()) return

        // Both keys must be set on the click action, because a missing one makes requireNotNull
        // throw IllegalArgumentException.
        val entryId = requireNotNull(parameters[clickedEntryIdKey])
        val bulletId = requireNotNull(parameters[clickedBulletIdKey])

        updateWidget(context, true)
        refreshAllWidgets(context)

        WidgetLauncher.sendTasksWidgetParams(context, "entry-bullet-pressed?entryId=${entryId}&bulletId=${bulletId}")
    }
}
