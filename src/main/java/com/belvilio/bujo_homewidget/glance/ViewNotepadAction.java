/*
 * Opens the notepad widget at a view-notepad route for the clicked notepad id, dropping presses
 * that tryRun() from ThrottledAction refuses.
 */
package com.belvilio.bujo_homewidget.glance;

import android.content.Context;

import androidx.glance.GlanceId;
import androidx.glance.action.ActionParameters;
import androidx.glance.appwidget.action.ActionCallback;

import app.widget.NotepadGlanceWidgetKt;
import app.widget.WidgetLauncher;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

public final class ViewNotepadAction extends ThrottledAction implements ActionCallback {
    public ViewNotepadAction() {
        super("ViewNotepadAction");
    }

    @Override
    public Object onAction(Context context, GlanceId glanceId, ActionParameters parameters, Continuation<? super Unit> continuation) {
        if (!tryRun()) {
            return Unit.INSTANCE;
        }
        Object notepadId = parameters.get(NotepadGlanceWidgetKt.getClickedNotepadIdKey());
        // A null value means the id key was not set, and that is thrown as an error rather than
        // ignored.
        if (notepadId == null) {
            throw new IllegalArgumentException("Required value was null.");
        }
        // This goes through launchNotepadWidget, not the tasks launcher; for example, id n7 gives
        // view-notepad?id=n7.
        WidgetLauncher.INSTANCE.launchNotepadWidget(context, "view-notepad?id=" + ((String) notepadId));
        return Unit.INSTANCE;
    }
}
