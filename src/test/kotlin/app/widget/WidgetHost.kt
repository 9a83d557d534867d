/*
 * Acts as a launcher for the widget tests, built on Robolectric's shadow AppWidgetManager,
 * WorkManager's test setup and the main looper. A test calls start first, then place to get a
 * bound widget id, and update or show to run the receiver's update. waitFor or idle then lets
 * Glance's WorkManager sessions and the main looper catch up, and endSessions must run after each
 * test. The View extensions read what was drawn, click and tap drive actions, and sentUris and
 * openedUri report what those actions passed to the app.
 */
package app.widget

import android.app.Application
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.compose.ui.unit.DpSize
import androidx.glance.GlanceId
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.compose
import com.belvilio.bujo_homewidget.glance.ThrottledAction
import kotlinx.coroutines.runBlocking
import androidx.glance.appwidget.GlanceAppWidgetReceiver
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import java.time.Duration
import org.robolectric.Shadows.shadowOf

/** Plays the launcher for the tests: places widgets, sends them updates, reads and clicks their views. */
object WidgetHost {
    val context: Application get() = ApplicationProvider.getApplicationContext()
    val prefs get() = es.antonborri.home_widget.HomeWidgetPlugin.getData(context)
    private val manager get() = AppWidgetManager.getInstance(context)

    /** Starts WorkManager (Glance's sessions run in it) and opens the actions' one-second throttle. */
    fun start() {
        WorkManagerTestInitHelper.initializeTestWorkManager(context)
        openThrottle()
    }

    /**
     * setLong with a null target only works on a static field, so this resets the one time shared
     * by every throttled action. Zero puts the last run far in the past, so the next action is not
     * dropped.
     */
    fun openThrottle() = ThrottledAction::class.java.getDeclaredField("lastRunMillis").apply { isAccessible = true }.setLong(null, 0L)

    fun place(receiver: Class<out GlanceAppWidgetReceiver>): Int {
        val provider = ComponentName(context, receiver)
        val layout = com.belvilio.bujo_homewidget.R.layout.glance_default_loading_layout
        // The provider uses the Glance loading layout and a 260×280 minimum, the same size the
        // tests render at.
        shadowOf(manager).addInstalledProvider(AppWidgetProviderInfo().apply {
            this.provider = provider; initialLayout = layout; minWidth = 260; minHeight = 280
        })
        shadowOf(manager).setAllowedToBindAppWidgets(true)
        // Each update then inflates a fresh view instead of reapplying to the one already shown.
        shadowOf(manager).setAlwaysRecreateViewsDuringUpdate(true)
        val id = shadowOf(manager).createWidget(receiver, layout)
        manager.bindAppWidgetIdIfAllowed(id, provider)
        return id
    }

    /** Delivers APPWIDGET_UPDATE to [receiver] alone, as a device does: this host's sendBroadcast also hands it to every receiver whose filter matches. */
    fun update(receiver: Class<out GlanceAppWidgetReceiver>, vararg ids: Int) = receiver.getDeclaredConstructor().newInstance().run {
        // A receiver built by hand has no pending result, so one is set so that goAsync work
        // started in onReceive has a result to finish.
        setPendingResult(BroadcastReceiver.PendingResult(0, null, null, 0, false, false, null, 0, 0))
        onReceive(context, Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids))
    }

    /** Lets Glance's sessions and the action receiver run until [done] holds for the widget's view. */
    fun waitFor(id: Int, done: (View) -> Boolean): View = waitOrNull(id, 100, done) ?: error("widget $id shows ${view(id)?.texts()}")

    private fun waitOrNull(id: Int, times: Int, done: (View) -> Boolean): View? {
        repeat(times) {
            // Each try advances the looper clock by 200 ms and sleeps 50 ms of real time so
            // WorkManager's threads can progress. At 100 tries, waitFor gives up after about 5 s
            // of real sleep and 20 s of looper time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); Thread.sleep(50)
            view(id)?.let { if (done(it)) return it }
        }
        return null
    }

    /** Ends the test's Glance sessions, as their idle timeout would: Glance keeps them by widget id across tests, and one left open breaks the next test's session of that id. */
    fun endSessions() {
        // Cancelling all work stops the session workers, and idle then runs whatever that posted
        // to the main looper.
        WorkManager.getInstance(context).cancelAllWork().result.get()
        idle()
    }

    /** Places a widget of [receiver], [prepare]s its data and lets the launcher's first update draw it until [done] holds. */
    fun show(receiver: Class<out GlanceAppWidgetReceiver>, prepare: (Int) -> Unit = {}, done: (View) -> Boolean): Pair<Int, View> {
        val id = place(receiver)
        prepare(id)
        update(receiver, id)
        return id to waitFor(id, done)
    }

    /** The widget's content at one of its sizes, as the launcher draws it. */
    fun render(widget: GlanceAppWidget, size: DpSize, id: GlanceId? = null): View {
        // Passing a GlanceId composes for that placed widget; without one the widget composes with
        // no id.
        val views = runBlocking { if (id == null) widget.compose(context, size = size) else widget.compose(context, id, size = size) }
        // Applying the RemoteViews inflates real views, with a FrameLayout as their parent.
        return views.apply(context, FrameLayout(context))
    }

    fun view(id: Int): View? = shadowOf(manager).getViewFor(id)

    fun View.has(text: String) = text in texts()

    /**
     * True when a ProgressBar appears anywhere in the tree.
     */
    fun View.spinner() = find { it is ProgressBar } != null

    /** The views that run an action when tapped, in layout order. */
    fun View.clickables(): List<View> =
        (if (hasOnClickListeners()) listOf(this) else emptyList()) +
            (if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).clickables() } else emptyList())

    fun View.tap() { performClick(); idle() }

    /**
     * Twenty rounds advance the main looper 2 s in all with 0.4 s of real sleep, so posted work
     * can run before the next assertion.
     */
    fun idle() = repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(20) }

    /** Clicks the first view showing or described by [text], or its nearest clickable parent. */
    fun click(root: View, text: String) {
        var v: View? = root.find { (it is TextView && it.text.toString() == text) || it.contentDescription == text }
            ?: error("no $text in ${root.texts()}")
        // Climbing parents lets a label inside a clickable row or cell stand for it.
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        v!!.performClick()
        idle()
    }

    /**
     * The search is depth first and pre-order: the root is tested before its children, and the
     * first match wins.
     */
    fun View.find(test: (View) -> Boolean): View? = when {
        test(this) -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).find(test) }
        else -> null
    }

    /**
     * Only TextViews add text, in layout order; other leaf views add nothing.
     */
    fun View.texts(): List<String> = when (this) {
        is TextView -> listOf(text.toString())
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    /** The uris sent to the app through the home_widget background intent. */
    fun sentUris(): List<String> = shadowOf(context).broadcastIntents
        .filter { it.action == "es.antonborri.home_widget.action.BACKGROUND" }.map { it.dataString!! }

    /** The uri the app's main activity was last opened with. */
    fun openedUri(): String? = shadowOf(context).nextStartedActivity?.dataString
}
