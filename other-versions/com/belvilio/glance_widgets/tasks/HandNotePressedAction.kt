/*
 * Handles a tap on a hand note in a widget by opening an app link that shows that note.
 */
package com.belvilio.glance_widgets.tasks

import android.content.Context
import androidx.compose.runtime.internal.StabilityInferred
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback
import o0.Analytics
import o0.DayActionKeys

/** Action: view hand note */
@StabilityInferred(parameters = 0)
class HandNotePressedAction : ActionCallback {

  override suspend fun onAction(context: Context, glanceId: GlanceId, parameters: ActionParameters) {
    // Throws when the tap carries no hand note id, so no link is opened.
    val handNoteId = requireNotNull(parameters[DayActionKeys.handNoteId()])
    Analytics.openAppLink(context, "view-hand-note?id=${handNoteId}")
  }
}
