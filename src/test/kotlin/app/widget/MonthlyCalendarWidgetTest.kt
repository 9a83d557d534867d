/*
 * Checks the month calendar widget under Robolectric. Each test saves a MonthCalendarWidgetData
 * through MonthCalendarStore, then does one of two things: it renders the widget directly at
 * 260×280 dp, or it places the widget through WidgetHost and lets the launcher's update draw it.
 * Clicks go through WidgetHost. Results are read back as texts in layout order, the background
 * uris sent to the app, the uri an activity was opened with, and the stored isFetching flag. setUp
 * stores a seven-day month before every test, and tearDown ends the Glance sessions so a widget id
 * reused by the next test starts fresh.
 */
package app.widget

import android.widget.TextView
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.glance.GlanceId
import androidx.glance.action.actionParametersOf
import app.widget.WidgetHost.find
import app.widget.WidgetHost.has
import app.widget.WidgetHost.spinner
import app.widget.WidgetHost.texts
import com.belvilio.bujo_homewidget.glance.MonthCalendarGlanceWidgetReceiver
import com.belvilio.bujo_homewidget.glance.NextMonthAction
import com.belvilio.bujo_homewidget.glance.ViewMonthAction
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

@RunWith(RobolectricTestRunner::class)
class MonthlyCalendarWidgetTest {
    private val context = WidgetHost.context
    private val receiver = MonthCalendarGlanceWidgetReceiver::class.java
    private val weekdays = listOf("Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat")
    private val focused = "1765800000000" // 15 December 2025, noon UTC

    /** [count] days from Sunday 30 November 2025, noon UTC. */
    private fun days(count: Int) = (0 until count).map { i ->
        val millis = 1764504000000 + i * 86_400_000L
        // The day label wraps after 30, so i = 0 gives "30", i = 1 gives "1" and i = 7 gives "7".
        // Only day i = 1 carries the "Rent" entry, and no day is today or a weekend.
        DayEntries("", weekdays[i % 7], "${(i + 29) % 30 + 1}", "$millis", isToday = false, isWeekend = false,
            entries = if (i == 1) listOf(WidgetEntry("e1", null, "Rent")) else emptyList())
    }

    /**
     * Every month is titled "December" and focused on [focused], the value the navigation uris are
     * expected to carry.
     */
    private fun month(days: List<DayEntries>) = MonthCalendarWidgetData(data = MonthEntries("December", focused, days))

    @After fun tearDown() = WidgetHost.endSessions()

    @Before fun setUp() {
        WidgetHost.start()
        MonthCalendarStore.saveData(context, month(days(7)))
    }

    /**
     * Throws if nothing is stored; a null isFetching counts as not fetching.
     */
    private fun fetching() = MonthCalendarStore.loadData(context)!!.isFetching == true

    private fun render() = WidgetHost.render(MonthlyCalendarGlanceWidget(), DpSize(260.dp, 280.dp))

    @Test fun showsTheMonth() {
        val (_, view) = WidgetHost.show(receiver) { it.has("December") }
        // Layout order puts the weekday header first, then each day label followed by its entries,
        // and the month title last.
        assertEquals(weekdays + listOf("30", "1", "Rent", "2", "3", "4", "5", "6", "December"), view.texts())
    }

    @Test fun gridRowsAdjacentAndOutsideDays() {
        // eight days make one row of seven
        MonthCalendarStore.saveData(context, month(days(8)))
        // With days(8) the eighth day, labelled "7", would sit alone in a second row and is
        // expected to be left out. With days(14) both rows are full, so day i = 13, labelled "13",
        // is drawn.
        assertFalse(render().has("7"))
        MonthCalendarStore.saveData(context, month(days(14)))
        assertTrue(render().has("13"))
        // a day of November is dimmed, a day of December is not
        val view = render()
        // The alpha is the top byte of the ARGB text colour, so 0x80 is half transparent and 0xFF
        // opaque.
        fun alpha(text: String) = (view.find { it is TextView && it.text.toString() == text } as TextView).currentTextColor ushr 24
        assertEquals(0x80, alpha("30"))
        assertEquals(0xFF, alpha("1"))
        // Marking day i = 2, labelled "2", as outside is expected to remove its label from the
        // grid, not just dim it.
        MonthCalendarStore.saveData(context, month(days(7).mapIndexed { i, d -> if (i == 2) d.copy(isOutside = true) else d }))
        assertFalse(render().has("2"))
    }

    @Test fun loadingAndNeedsRefreshStates() {
        // A fetch in progress, no stored data at all, and a needRefresh flag give the three
        // non-content states; the first two draw the same spinner.
        MonthCalendarStore.saveData(context, month(days(7)).withFetching(true))
        assertTrue(render().spinner())
        MonthCalendarStore.saveData(context, null)
        assertTrue(render().spinner())
        MonthCalendarStore.saveData(context, MonthCalendarWidgetData(needRefresh = true, data = month(days(7)).data))
        assertTrue(render().has("Tap to refresh"))
    }

    @Test fun previousAndNextMonth() {
        val (id, view) = WidgetHost.show(receiver) { it.has("December") }
        WidgetHost.click(view, "Navigate to previous month")
        assertEquals(listOf("MonthCalendarWidget://previous-month?focusedDayMillis=$focused"), WidgetHost.sentUris())
        assertTrue(fetching())
        // The tap has marked the store as fetching, and the widget is expected to redraw with a
        // spinner once its session picks that up.
        WidgetHost.waitFor(id) { it.spinner() }
        WidgetHost.click(view, "Navigate to next month") // within a second: dropped
        assertEquals(1, WidgetHost.sentUris().size)
        // Waiting out the one-second throttle lets the next tap through.
        Thread.sleep(1000)
        WidgetHost.click(view, "Navigate to next month")
        assertEquals("MonthCalendarWidget://next-month?focusedDayMillis=$focused", WidgetHost.sentUris().last())
    }

    @Test fun missingKeyIsAnErrorBeforeAnyChange() {
        val id = object : GlanceId {}
        assertThrows(IllegalArgumentException::class.java) {
            // Neither action gets a key, and both must throw before isFetching is set or a uri is
            // sent.
            runBlocking { NextMonthAction().onAction(context, id, actionParametersOf()) }
        }
        val error = assertThrows(IllegalArgumentException::class.java) {
            runBlocking { ViewMonthAction().onAction(context, id, actionParametersOf()) }
        }
        assertEquals("Add dayMillisKey parameter in the ActionParameters", error.message)
        assertFalse(fetching())
        assertEquals(emptyList<String>(), WidgetHost.sentUris())
    }

    @Test fun monthNameOpensTheMonthAndACellItsDay() {
        val (_, view) = WidgetHost.show(receiver) { it.has("December") }
        // The month title opens the app's month view in the foreground and also marks the data as
        // fetching.
        WidgetHost.click(view, "December")
        assertEquals("MonthCalendarWidget://view-month?focusedDayMillis=$focused", WidgetHost.openedUri())
        assertTrue(fetching())
        // The cell labelled "3" is day i = 3, so its uri carries 1764504000000 + 3 × 86 400 000.
        WidgetHost.click(view, "3")
        assertEquals("TasksWidget://view-day?dayMillis=${1764504000000 + 3 * 86_400_000L}", WidgetHost.openedUri())
    }
}
