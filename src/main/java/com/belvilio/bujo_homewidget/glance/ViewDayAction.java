/*
 * Opens the tasks widget at a view-day route for the day value in the action parameters, but only
 * when tryRun() from ThrottledAction accepts the press.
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

public final class ViewDayAction extends ThrottledAction implements ActionCallback {
    public ViewDayAction() {
        super("ViewDayAction");
    }

    @Override
    public Object onAction(Context context, GlanceId glanceId, ActionParameters parameters, Continuation<? super Unit> continuation) {
        // A refused press ends the action normally with Unit.INSTANCE and launches nothing.
        if (!tryRun()) {
            return Unit.INSTANCE;
        }
        Object dayMillis = parameters.get(DayTasksGlanceWidgetKt.getDayMillisKey());
        if (dayMillis == null) {
            throw new IllegalArgumentException("Required value was null.");
        }
        // The value must be a String; for example, 1700 gives view-day?dayMillis=1700.
        WidgetLauncher.INSTANCE.launchTasksWidget(context, "view-day?dayMillis=" + ((String) dayMillis));
        return Unit.INSTANCE;
    }
}
