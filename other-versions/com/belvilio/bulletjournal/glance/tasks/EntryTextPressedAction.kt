/*
 * Glance action callback for a press on an entry's text; its onAction returns without doing
 * anything.
 */
package com.belvilio.bulletjournal.glance.tasks

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback

class EntryTextPressedAction : ActionCallback {
    override suspend fun onAction(context: Context, glanceId: GlanceId, parameters: ActionParameters) {
    }
}
