/*
 * Handles a press on the day-tasks widget by opening the tasks widget at a view-drawing-note route
 * for the clicked note id. Presses first pass tryRun() from ThrottledAction, keyed by the name
 * given to the super constructor.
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

public final class DrawingNotePressedAction extends ThrottledAction implements ActionCallback {
    public DrawingNotePressedAction() {
        super("DrawingNotePressedAction");
    }

    @Override
    public Object onAction(Context context, GlanceId glanceId, ActionParameters parameters, Continuation<? super Unit> continuation) {
        // When tryRun() refuses, the press is dropped silently and the action still completes with
        // Unit.INSTANCE.
        if (!tryRun()) {
            return Unit.INSTANCE;
        }
        Object noteId = parameters.get(DayTasksGlanceWidgetKt.getClickedHandNoteIdKey());
        if (noteId == null) {
            // A missing id is thrown as an error, unlike a refused press, which returns quietly.
            throw new IllegalArgumentException("Required value was null.");
        }
        // The id is cast to String; for example, id abc gives view-drawing-note?id=abc.
        WidgetLauncher.INSTANCE.launchTasksWidget(context, "view-drawing-note?id=" + ((String) noteId));
        return Unit.INSTANCE;
    }
}
