/*
 * Handles a tap on an entry's text in a widget; it meets the ActionCallback contract, but its
 * onAction does nothing, so the tap has no effect.
 */
package com.belvilio.glance_widgets.tasks

import android.content.Context
import androidx.compose.runtime.internal.StabilityInferred
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback

@StabilityInferred(parameters = 0)
class EntryTextPressedAction : ActionCallback {

  override suspend fun onAction(context: Context, glanceId: GlanceId, parameters: ActionParameters) {}
}
