/*
 * Binds the notepad Glance widget to app-widget broadcasts and, on each broadcast, starts an
 * update of every notepad widget alongside the normal receiver handling.
 */
package app.widget

import android.content.Context
import android.content.Intent
import androidx.glance.appwidget.GlanceAppWidgetReceiver
import androidx.glance.appwidget.updateAll
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class NotepadGlanceWidgetReceiver : GlanceAppWidgetReceiver() {
    override val glanceAppWidget: NotepadGlanceWidget = NotepadGlanceWidget()

    /**
     * Every broadcast, the configure activity's too, refreshes all notepad widgets.
     */
    override fun onReceive(context: Context, intent: Intent) {
        // The update runs on a new IO-dispatcher scope, so onReceive returns without waiting and
        // super.onReceive runs while it is in progress.
        CoroutineScope(Dispatchers.IO).launch {
            NotepadGlanceWidget().updateAll(context)
        }
        super.onReceive(context, intent)
    }
}
