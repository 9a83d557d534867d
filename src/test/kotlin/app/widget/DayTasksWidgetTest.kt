/*
 * Robolectric tests for the day tasks Glance widget, driven through WidgetHost, which places the
 * widget, renders it at given sizes and records the URIs that taps send or open. setUp saves one
 * day with a cover and a single entry, so most renders show Buy milk, and tearDown ends the
 * sessions that WidgetHost started. The tests cover the loading states, which controls exist at
 * each size and setting, and that taps send or open the expected TasksWidget URIs while marking
 * data as refreshing.
 */
package app.widget

import android.view.View
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.glance.action.actionParametersOf
import androidx.glance.appwidget.GlanceAppWidgetManager
import app.widget.WidgetHost.clickables
import app.widget.WidgetHost.find
import app.widget.WidgetHost.has
import app.widget.WidgetHost.spinner
import app.widget.WidgetHost.tap
import com.belvilio.bujo_homewidget.glance.DayTasksGlanceWidgetReceiver
import com.belvilio.bujo_homewidget.glance.NextDayAction
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class DayTasksWidgetTest {
    private val context = WidgetHost.context
    private val receiver = DayTasksGlanceWidgetReceiver::class.java
    /**
     * 184dp square is the medium size; 120dp is used below as a size where the arrows are absent.
     */
    private val medium = DpSize(184.dp, 184.dp)
    /**
     * dayMillis is a string and reappears unchanged in every day URI the tests expect.
     */
    private val day = DayEntries(
        dateRelative = "Today", dayInWeek = "Mon", dayInMonth = "15", dayMillis = "1765756800000",
        isToday = true, isWeekend = false, cover = ImageContent("cover-1", "content://x/cover.png"),
        entries = listOf(WidgetEntry("e1", ImageContent("b1", "content://x/b1.png"), "Buy milk")),
    )

    @After fun tearDown() = WidgetHost.endSessions()

    @Before fun setUp() {
        WidgetHost.start()
        WidgetPrefs.saveData(context, WidgetData(dayEntries = day))
    }

    /**
     * Reads isRefreshing from the stored data; throws if the data has been removed.
     */
    private fun refreshing() = WidgetPrefs.loadData(context)!!.isRefreshing

    @Test fun showsTheDay() {
        // show waits until a rendered view passes the predicate, then returns the widget id with
        // that view.
        val (_, view) = WidgetHost.show(receiver) { it.has("Buy milk") }
        assertTrue(view.has("Today · Mon 15"))
        // header, cover, bullet, entry text
        assertEquals(4, view.clickables().size)
    }

    @Test fun emptyRefreshingAndMissingData() {
        val widget = DayTasksGlanceWidget()
        // The data from setUp is neither empty nor refreshing, so no spinner is shown.
        assertFalse(WidgetHost.render(widget, medium).spinner())
        WidgetPrefs.saveData(context, WidgetData(isEmpty = true))
        assertTrue(WidgetHost.render(widget, medium).has("No tasks for this day"))
        WidgetPrefs.saveData(context, WidgetData(isRefreshing = true, dayEntries = day))
        assertTrue(WidgetHost.render(widget, medium).spinner())
        // With the data removed entirely, the spinner shows, just as while refreshing.
        WidgetPrefs.saveData(context, null)
        assertTrue(WidgetHost.render(widget, medium).spinner())
    }

    @Test fun coverOnlyWithTheHandwritingSetting() {
        // Turning showHandwritingNote off hides the cover, which otherwise counts as one of the
        // clickables.
        WidgetPrefs.saveConfig(context, DayTasksWidgetConfig(WidgetCommonOptions(showHandwritingNote = false)))
        // header, bullet, entry text and the three navigation buttons
        assertEquals(6, WidgetHost.render(DayTasksGlanceWidget(), medium).clickables().size)
    }

    /**
     * Native graphics mode gives real measurement and layout, so the arrow's position in pixels
     * can be checked.
     */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test fun navigationOnlyAboveTheSmallSize() {
        val widget = DayTasksGlanceWidget()
        // at the medium size, with the cover, the arrows lie inside the widget
        val view = WidgetHost.render(widget, medium)
        // The widget's 184dp side in pixels at the test display's density.
        val px = (184 * context.resources.displayMetrics.density).toInt()
        val spec = View.MeasureSpec.makeMeasureSpec(px, View.MeasureSpec.EXACTLY)
        view.measure(spec, spec)
        view.layout(0, 0, px, px)
        var arrow = view.find { it.contentDescription == "l" }!!
        var bottom = arrow.height
        // Adds each view's top on the way up the parent chain to get the arrow's bottom edge
        // relative to the root.
        while (arrow !== view) { bottom += arrow.top; arrow = arrow.parent as View }
        assertTrue("arrows end at $bottom of $px px", bottom <= px)
        // At 120dp no view with description l is present.
        assertTrue(WidgetHost.render(widget, DpSize(120.dp, 120.dp)).find { it.contentDescription == "l" } == null)
    }

    @Test fun nextAndPreviousDay() {
        val (id, _) = WidgetHost.show(receiver) { it.has("Buy milk") }
        val view = WidgetHost.render(DayTasksGlanceWidget(), medium)
        // The view rendered above is reused for every tap in this test.
        WidgetHost.click(view, "l")
        assertEquals(listOf("TasksWidget://next-day?dayMillis=1765756800000"), WidgetHost.sentUris())
        assertTrue(refreshing())
        // waitFor re-renders widget id until the spinner shows.
        WidgetHost.waitFor(id) { it.spinner() }
        // a second tap within a second is dropped
        WidgetHost.click(view, "p")
        // Still one URI: the tap on p within a second was dropped.
        assertEquals(1, WidgetHost.sentUris().size)
        // After a full second, the next tap is accepted.
        Thread.sleep(1000)
        WidgetHost.click(view, "p")
        assertEquals("TasksWidget://previous-day?dayMillis=1765756800000", WidgetHost.sentUris().last())
    }

    @Test fun missingDayIsAnErrorBeforeAnyChange() {
        // Places a widget and runs NextDayAction directly with no parameters; it must throw before
        // setting refreshing or sending a URI.
        val id = runBlocking { GlanceAppWidgetManager(context).getGlanceIdBy(WidgetHost.place(receiver)) }
        assertThrows(IllegalArgumentException::class.java) {
            runBlocking { NextDayAction().onAction(context, id, actionParametersOf()) }
        }
        assertFalse(refreshing())
        assertEquals(emptyList<String>(), WidgetHost.sentUris())
    }

    @Test fun refreshDay() {
        // Week data starts with isFetching false, so the test can see that refreshing the day also
        // marks the week data as fetching.
        WeekEventsStore.saveData(context, WeekEventsWidgetData(isFetching = false))
        WidgetHost.click(WidgetHost.render(DayTasksGlanceWidget(), medium), "Today")
        assertEquals(listOf("TasksWidget://refresh-day"), WidgetHost.sentUris())
        assertTrue(refreshing())
        assertEquals(true, WeekEventsStore.loadData(context)!!.isFetching)
    }

    @Test fun bulletTap() {
        WeekEventsStore.saveData(context, WeekEventsWidgetData(isFetching = false))
        // Clickable index 2 is the bullet, in the order header, cover, bullet, entry text.
        WidgetHost.show(receiver) { it.has("Buy milk") }.second.clickables()[2].tap()
        assertEquals(listOf("TasksWidget://entry-bullet-pressed?entryId=e1&bulletId=b1"), WidgetHost.sentUris())
        assertTrue(refreshing())
        assertEquals(true, WeekEventsStore.loadData(context)!!.isFetching)
    }

    @Test fun entryCoverAndHeaderTapsOpenTheApp() {
        val (_, view) = WidgetHost.show(receiver) { it.has("Buy milk") }
        // The destructuring depends on clickables returning header, cover, bullet and text in that
        // order.
        val (header, cover, _, text) = view.clickables()
        text.tap()
        assertEquals("TasksWidget://view-text-note?entryId=e1&dayMillis=1765756800000", WidgetHost.openedUri())
        cover.tap()
        assertEquals("TasksWidget://view-drawing-note?id=cover-1", WidgetHost.openedUri())
        // Waits a second before the header tap, the same gap the navigation taps need.
        Thread.sleep(1000)
        header.tap()
        assertEquals("TasksWidget://view-day?dayMillis=1765756800000", WidgetHost.openedUri())
    }
}
