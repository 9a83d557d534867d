/*
 * Checks the week events widget over a two-day week, labelled Mon 15 and Tue 16, which is stored
 * through WeekEventsStore before every test. The flow matches the month tests: render or place,
 * click through WidgetHost, then read texts, sent uris, the opened uri and the isFetching flag.
 * tearDown ends the Glance sessions so widget ids reused by the next test start fresh. The last
 * test also places a notepad widget and stores WidgetPrefs data, to show that the refresh prompt
 * reaches every kind of widget.
 */
package app.widget

import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.glance.GlanceId
import androidx.glance.action.actionParametersOf
import app.widget.WidgetHost.has
import app.widget.WidgetHost.spinner
import com.belvilio.bujo_homewidget.glance.PreviousWeekAction
import com.belvilio.bujo_homewidget.glance.ViewWeekAction
import com.belvilio.bujo_homewidget.glance.WeekEventsGlanceWidgetReceiver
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
class WeekEventsWidgetTest {
    private val context = WidgetHost.context
    private val receiver = WeekEventsGlanceWidgetReceiver::class.java
    /**
     * startDayMillis and endDayMillis equal the first and last day's dayMillis, and the navigation
     * and view-week uris are expected to echo them.
     */
    private val week = WeekEntries(
        week = "Week 51", startDayMillis = "1765756800000", endDayMillis = "1765843200000",
        days = listOf(
            DayEntries("Today", "Mon", "15", "1765756800000", true, false, entries = listOf(WidgetEntry("e1", null, "Gym"))),
            DayEntries("Tomorrow", "Tue", "16", "1765843200000", false, false, entries = listOf(WidgetEntry("e2", null, "Dentist"))),
        ),
    )

    @After fun tearDown() = WidgetHost.endSessions()

    @Before fun setUp() {
        WidgetHost.start()
        WeekEventsStore.saveData(context, WeekEventsWidgetData(data = week))
    }

    private fun fetching() = WeekEventsStore.loadData(context)!!.isFetching == true

    private fun render() = WidgetHost.render(WeekEventsGlanceWidget(), DpSize(260.dp, 280.dp))

    @Test fun showsTheWeek() {
        val (_, view) = WidgetHost.show(receiver) { it.has("Week 51") }
        // The assertion message is the missing text, so a failure names it.
        for (text in listOf("Mon", "15", "Gym", "Tue", "16", "Dentist", "Previous", "Next")) assertTrue(text, view.has(text))
    }

    @Test fun loadingAndNeedsRefreshStates() {
        // With the setUp data in place and no fetch running, no spinner is drawn.
        assertFalse(render().spinner())
        WeekEventsStore.saveData(context, WeekEventsWidgetData(isFetching = true, data = week))
        assertTrue(render().spinner())
        WeekEventsStore.saveData(context, null)
        assertTrue(render().spinner())
        WeekEventsStore.saveData(context, WeekEventsWidgetData(needRefresh = true, data = week))
        assertTrue(render().has("Tap to refresh"))
    }

    @Test fun previousAndNextWeek() {
        val (id, view) = WidgetHost.show(receiver) { it.has("Week 51") }
        WidgetHost.click(view, "Previous")
        // Going back sends the first day's millis together with days=5, the uri expected for this
        // two-day week.
        assertEquals(listOf("WeekEventsWidget://previous-week?days=5&dayMillis=1765756800000"), WidgetHost.sentUris())
        assertTrue(fetching())
        WidgetHost.waitFor(id) { it.spinner() }
        WidgetHost.click(view, "Next") // within a second: dropped
        assertEquals(1, WidgetHost.sentUris().size)
        // Waiting out the throttle lets the second Next tap through; that tap sends the last day's
        // millis with days=2.
        Thread.sleep(1000)
        WidgetHost.click(view, "Next")
        assertEquals("WeekEventsWidget://next-week?days=2&dayMillis=1765843200000", WidgetHost.sentUris().last())
    }

    @Test fun missingKeysAreErrorsBeforeAnyChange() {
        val id = object : GlanceId {}
        assertThrows(IllegalArgumentException::class.java) {
            // PreviousWeekAction gets dayMillisKey alone and is still expected to reject its
            // parameters, before isFetching is set or a uri is sent.
            runBlocking { PreviousWeekAction().onAction(context, id, actionParametersOf(dayMillisKey to "1")) }
        }
        assertFalse(fetching())
        assertEquals(emptyList<String>(), WidgetHost.sentUris())
        // Reopening the throttle keeps the second action's outcome from depending on a run time
        // left by the first.
        WidgetHost.openThrottle()
        val error = assertThrows(IllegalArgumentException::class.java) {
            runBlocking { ViewWeekAction().onAction(context, id, actionParametersOf(startDayMillisKey to "1")) }
        }
        // The message names EndDayMillisKey, the key ViewWeekAction was not given.
        assertEquals("Add EndDayMillisKey parameter in the ActionParameters", error.message)
    }

    @Test fun titleOpensTheWeekAndAColumnItsDay() {
        val (_, view) = WidgetHost.show(receiver) { it.has("Week 51") }
        WidgetHost.click(view, "Week 51")
        assertEquals("WeekEventsWidget://view-week?startDayMillis=1765756800000&endDayMillis=1765843200000", WidgetHost.openedUri())
        // The sleep lets the day tap past the one-second throttle after the title tap.
        Thread.sleep(1000)
        // click climbs from the "Tue" label to its nearest clickable parent, which opens that day.
        WidgetHost.click(view, "Tue")
        assertEquals("TasksWidget://view-day?dayMillis=1765843200000", WidgetHost.openedUri())
    }

    @Test fun needsRefreshPromptRefreshesEveryWidget() {
        WeekEventsStore.saveData(context, WeekEventsWidgetData(needRefresh = true, data = week))
        // WidgetPrefs data must exist so the prompt has a stored entry whose isRefreshing flag it
        // can set.
        WidgetPrefs.saveData(context, WidgetData(dayEntries = week.days[0]))
        val notepad = WidgetHost.place(NotepadGlanceWidgetReceiver::class.java)
        NotepadWidgetStore.saveData(context, NotepadWidgetData(Notepad("n1")), "$notepad")
        WidgetHost.update(NotepadGlanceWidgetReceiver::class.java, notepad)
        val (_, view) = WidgetHost.show(receiver) { it.has("Tap to refresh") }
        WidgetHost.click(view, "Tap to refresh")
        // One tap opens the app with the refresh-widgets uri and marks the week store, WidgetPrefs
        // and the notepad's own entry as fetching or refreshing.
        assertEquals("TasksWidget://refresh-widgets", WidgetHost.openedUri())
        assertTrue(fetching())
        assertTrue(WidgetPrefs.loadData(context)!!.isRefreshing)
        assertEquals(true, NotepadWidgetStore.loadData(context, "$notepad")!!.isFetching)
    }
}
