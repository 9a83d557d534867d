/*
 * Handles a press on an entry's bullet in a widget. It requires the entry id, bullet id and extra
 * parameters and throws IllegalArgumentException if any is absent. It then calls the inherited
 * prepareBulletAction and opens the deep link.
 */
package com.belvilio.bulletjournal.glance.tasks

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback
import widgets.DeepLinks
import widgets.ParameterKeys

class EntryBulletPressedAction : BaseBulletAction(), ActionCallback {
    override suspend fun onAction(
        context: Context,
        glanceId: GlanceId,
        parameters: ActionParameters
    ) {
        val entryId = parameters[ParameterKeys.entryIdKey()] ?: throw IllegalArgumentException("Required value was null.")
        val bulletId = parameters[ParameterKeys.bulletIdKey()] ?: throw IllegalArgumentException("Required value was null.")
        val extra = parameters[ParameterKeys.extraKey()] ?: throw IllegalArgumentException("Required value was null.")
        prepareBulletAction(context)
        // For entryId 5 and bulletId 2, the link is "entry-bullet-pressed?entryId=5&bulletId=2".
        DeepLinks.openDeepLink(context, "entry-bullet-pressed?entryId=${entryId}&bulletId=${bulletId}")
    }
}
