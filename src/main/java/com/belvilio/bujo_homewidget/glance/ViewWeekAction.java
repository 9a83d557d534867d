package com.belvilio.bujo_homewidget.glance;

import android.content.Context;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.glance.GlanceId;
import androidx.glance.action.ActionParameters;
import androidx.glance.appwidget.action.ActionCallback;

import app.widget.WeekEventsGlanceWidgetKt;
import app.widget.WidgetLauncher;

import pi.g0_2;

import ti.e_2;

@StabilityInferred(parameters = 1)
public final class ViewWeekAction extends ThrottledAction implements ActionCallback {
    public ViewWeekAction() {
        super("ViewWeekAction");
    }

    @Override
    public Object onAction(Context context, GlanceId glanceId, ActionParameters parameters, e_2 continuation) {
        if (!tryRun()) {
            return g0_2.a;
        }
        // The start key is checked first. If both keys are missing, only the start key is named in
        // the error.
        Object startValue = parameters.get(WeekEventsGlanceWidgetKt.getStartDayMillisKey());
        if (startValue != null) {
            String startDayMillis = (String) startValue;
            Object endValue = parameters.get(WeekEventsGlanceWidgetKt.getEndDayMillisKey());
            // The end value is read only once a start exists. Both bounds must be Strings and go
            // into the query unchanged.
            if (endValue != null) {
                WidgetLauncher.INSTANCE.launchWeekEventsWidget(context, "view-week?startDayMillis=" + startDayMillis + "&endDayMillis=" + ((String) endValue));
                return g0_2.a;
            }
            // Each message names the exact key to add to the ActionParameters.
            throw new IllegalArgumentException(("Add " + WeekEventsGlanceWidgetKt.getEndDayMillisKey() + " parameter in the ActionParameters").toString());
        }
        throw new IllegalArgumentException(("Add " + WeekEventsGlanceWidgetKt.getStartDayMillisKey() + " parameter in the ActionParameters").toString());
    }
}
