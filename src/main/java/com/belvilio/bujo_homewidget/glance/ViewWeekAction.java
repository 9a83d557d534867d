/*
 * Opens the week-events widget at a view-week route bounded by start and end day values from the
 * action parameters, after tryRun() from ThrottledAction accepts the press.
 */
package com.belvilio.bujo_homewidget.glance;

import android.content.Context;

import androidx.glance.GlanceId;
import androidx.glance.action.ActionParameters;
import androidx.glance.appwidget.action.ActionCallback;

import app.widget.WeekEventsGlanceWidgetKt;
import app.widget.WidgetLauncher;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

public final class ViewWeekAction extends ThrottledAction implements ActionCallback {
    public ViewWeekAction() {
        super("ViewWeekAction");
    }

    @Override
    public Object onAction(Context context, GlanceId glanceId, ActionParameters parameters, Continuation<? super Unit> continuation) {
        if (!tryRun()) {
            return Unit.INSTANCE;
        }
        Object startValue = parameters.get(WeekEventsGlanceWidgetKt.getStartDayMillisKey());
        // The start key is checked first, so when both keys are missing the error names only the
        // start key.
        if (startValue != null) {
            String startDayMillis = (String) startValue;
            Object endValue = parameters.get(WeekEventsGlanceWidgetKt.getEndDayMillisKey());
            if (endValue != null) {
                // Both values must be Strings; for example, start 100 and end 700 give
                // view-week?startDayMillis=100&endDayMillis=700.
                WidgetLauncher.INSTANCE.launchWeekEventsWidget(context, "view-week?startDayMillis=" + startDayMillis + "&endDayMillis=" + ((String) endValue));
                return Unit.INSTANCE;
            }
            // The message names the missing key, so the caller knows which parameter to add.
            throw new IllegalArgumentException("Add " + WeekEventsGlanceWidgetKt.getEndDayMillisKey() + " parameter in the ActionParameters");
        }
        throw new IllegalArgumentException("Add " + WeekEventsGlanceWidgetKt.getStartDayMillisKey() + " parameter in the ActionParameters");
    }
}
