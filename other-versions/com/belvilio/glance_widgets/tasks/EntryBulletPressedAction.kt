/*
 * Handles a tap on an entry's bullet in a widget: it requires entry, bullet and day parameters,
 * refreshes the widgets through the base class, then opens a deep link naming the entry and
 * bullet.
 */
package com.belvilio.glance_widgets.tasks

import android.content.Context
import androidx.compose.runtime.internal.StabilityInferred
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback
import o0.Analytics
import o0.DayActionKeys

@StabilityInferred(parameters = 0)
class EntryBulletPressedAction : BaseActionCallback(), ActionCallback {

  override suspend fun onAction(context: Context, glanceId: GlanceId, parameters: ActionParameters) {
    // requireNotNull throws when a parameter is absent, before any refresh or link happens.
    val entryId = requireNotNull(parameters[DayActionKeys.entryId()])
    val bulletUid = requireNotNull(parameters[DayActionKeys.bulletId()])
    val day = requireNotNull(parameters[DayActionKeys.extraKey()])
    this.refreshWidgets(context)
    Analytics.openDeepLink(context, "entry-bullet-pressed?entryId=${entryId}&bulletId=${bulletUid}")
  }
}
