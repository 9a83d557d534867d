/*
 * Handles a tap on a hand note in the widget: it reads the note id from the action parameters and
 * opens the view-hand-note deep link for that id through WidgetNavigator.
 */
package com.belvilio.bulletjournal.glance.tasks

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback
import com.belvilio.bulletjournal.glance.WidgetKeys
import com.belvilio.bulletjournal.glance.WidgetNavigator

class HandNotePressedAction: ActionCallback {
    override suspend fun onAction(context: Context, glanceId: GlanceId, parameters: ActionParameters) {
        // requireNotNull throws IllegalArgumentException when the tap carries no note id, so no
        // link is opened.
        val noteId = requireNotNull(parameters[WidgetKeys.noteId()])
        val deepLink = "view-hand-note?id=$noteId"
        WidgetNavigator.openDeepLink(context = context, path = deepLink)
    }
}
