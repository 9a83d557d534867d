package app.widget

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import es.antonborri.home_widget.HomeWidgetBackgroundIntent
import es.antonborri.home_widget.HomeWidgetPlugin

/**
 * Utility to launch the main activity with a custom URI, or to send a
 * pending intent for such a URI.
 */
object WidgetLauncher {

    /**
     * Resolve the main activity class at runtime from the class name stored
     * in the HomeWidget preferences.
     */
    private fun getMainActivityClass(context: Context): Class<out Activity> {
        // The class name is read from the HomeWidget preferences, falling back to the fixed
        // default. Class.forName throws if the name does not resolve. The cast is unchecked, so a
        // non-Activity class is not rejected here.
        @Suppress("UNCHECKED_CAST")
        return Class.forName(
            HomeWidgetPlugin.getData(context)
                .getString(
                    "mainActivityClassName",
                    "com.belvilio.bulletjournal.MainActivity"
                )!!
        ) as Class<out Activity>
    }

    /**
     * Launch the main activity with the given URI.
     *
     * @param context  Android context (widget's context).
     * @param uri      URI set as the intent's data.
     */
    fun launchUri(context: Context, uri: Uri) {
        // A fresh intent is built per launch. The URI becomes its data and the fixed home_widget
        // launch action its action.
        val intent = Intent(context, getMainActivityClass(context)).apply {
            data = uri
            action = "es.antonborri.home_widget.action.LAUNCH"
            // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a non-Activity context.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        context.startActivity(intent)
    }

    /**
     * Launch with a custom host/path on the `TasksWidget` scheme.
     *
     * @param context  Android context.
     * @param action   Part of the URI after `TasksWidget://`.
     */
    fun launchTasksWidget(context: Context, action: String) {
        val uri = Uri.parse("TasksWidget://$action")
        launchUri(context, uri)
    }

    /**
     * Launch with a custom host/path on the `MonthCalendarWidget` scheme.
     *
     * @param context  Android context.
     * @param action   Part of the URI after `MonthCalendarWidget://`.
     */
    fun launchMonthCalendarWidget(context: Context, action: String) {
        val uri = Uri.parse("MonthCalendarWidget://$action")
        launchUri(context, uri)
    }

    /**
     * Launch with a custom host/path on the `NotepadWidget` scheme.
     *
     * @param context  Android context.
     * @param action   Part of the URI after `NotepadWidget://`.
     */
    fun launchNotepadWidget(context: Context, action: String) {
        val uri = Uri.parse("NotepadWidget://$action")
        launchUri(context, uri)
    }

    /**
     * Launch with a custom host/path on the `WeekEventsWidget` scheme.
     *
     * @param context  Android context.
     * @param action   Part of the URI after `WeekEventsWidget://`.
     */
    fun launchWeekEventsWidget(context: Context, action: String) {
        val uri = Uri.parse("WeekEventsWidget://$action")
        launchUri(context, uri)
    }

    // ── Pending intent senders ──────────────────────────────────────────────────────

    /**
     * Send the pending intent built for a custom host/path on the `TasksWidget` scheme.
     */
    fun sendTasksWidgetParams(context: Context, path: String) {
        // Same URI form as the launch methods, but handed to the home_widget background intent and sent instead of
        // starting the activity directly.
        HomeWidgetBackgroundIntent.getBroadcast(context, Uri.parse("TasksWidget://$path")).send()
    }

    /**
     * Send the pending intent built for a custom host/path on the `MonthCalendarWidget` scheme.
     */
    fun sendMonthCalendarWidgetParams(context: Context, path: String) {
        HomeWidgetBackgroundIntent.getBroadcast(context, Uri.parse("MonthCalendarWidget://$path")).send()
    }

    /**
     * Send the pending intent built for a custom host/path on the `NotepadWidget` scheme.
     */
    fun sendNotepadWidgetParams(context: Context, path: String) {
        HomeWidgetBackgroundIntent.getBroadcast(context, Uri.parse("NotepadWidget://$path")).send()
    }

    /**
     * Send the pending intent built for a custom host/path on the `WeekEventsWidget` scheme.
     */
    fun sendWeekEventsWidgetParams(context: Context, path: String) {
        HomeWidgetBackgroundIntent.getBroadcast(context, Uri.parse("WeekEventsWidget://$path")).send()
    }
}
