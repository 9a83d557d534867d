/*
 * Opens the tasks widget at a view-text-note route built from the clicked entry id and the day
 * value. Unlike the other actions here, it does not extend ThrottledAction, so every press
 * launches.
 */
package com.belvilio.bujo_homewidget.glance;

import android.content.Context;

import androidx.glance.GlanceId;
import androidx.glance.action.ActionParameters;
import androidx.glance.appwidget.action.ActionCallback;

import app.widget.DayTasksGlanceWidgetKt;
import app.widget.WidgetLauncher;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

public final class EntryTextPressedAction implements ActionCallback {
    @Override
    public Object onAction(Context context, GlanceId glanceId, ActionParameters parameters, Continuation<? super Unit> continuation) {
        Object entryIdValue = parameters.get(DayTasksGlanceWidgetKt.getClickedEntryIdKey());
        if (entryIdValue == null) {
            throw new IllegalArgumentException("Required value was null.");
        }
        String entryId = (String) entryIdValue;
        Object dayMillis = parameters.get(DayTasksGlanceWidgetKt.getDayMillisKey());
        // Both parameters are required; if either is missing, the action throws before anything is
        // launched.
        if (dayMillis == null) {
            throw new IllegalArgumentException("Required value was null.");
        }
        // Values are joined without encoding; for example, entry e1 and dayMillis 1700 give
        // view-text-note?entryId=e1&dayMillis=1700.
        WidgetLauncher.INSTANCE.launchTasksWidget(context, "view-text-note?entryId=" + entryId + "&dayMillis=" + ((String) dayMillis));
        return Unit.INSTANCE;
    }
}
