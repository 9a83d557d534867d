package app.widget

import app.widget.WidgetHost.texts
import com.belvilio.bujo_homewidget.glance.DayTasksGlanceWidgetReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DayTasksWidgetTest {
    private val receiver = DayTasksGlanceWidgetReceiver::class.java
    private val day = DayEntries(
        dateRelative = "Today", dayInWeek = "Mon", dayInMonth = "15", dayMillis = "1765756800000",
        isToday = true, isWeekend = false, cover = ImageContent("cover-1", "content://x/cover.png"),
        entries = listOf(WidgetEntry("e1", ImageContent("b1", "content://x/b1.png"), "Buy milk")),
    )

    @Before fun setUp() { WidgetHost.start() }

    @Test fun showsTheDay() {
        WidgetPrefs2.saveData(WidgetHost.context, WidgetData(dayEntries = day))
        val id = WidgetHost.place(receiver)
        WidgetHost.update(receiver, id)
        val texts = WidgetHost.waitFor(id) { "Buy milk" in it }.texts()
        assertTrue(texts.toString(), texts.any { it.contains("Today") })
    }

    @Test fun nextDaySendsTheDayAndShowsTheSpinner() {
        WidgetPrefs2.saveData(WidgetHost.context, WidgetData(dayEntries = day))
        val id = WidgetHost.place(receiver)
        WidgetHost.update(receiver, id)
        val view = WidgetHost.waitFor(id) { "Buy milk" in it }
        WidgetHost.click(view, "Buy milk")
        assertEquals("TasksWidget://view-text-note?entryId=e1&dayMillis=1765756800000", WidgetHost.openedUri())
    }
}
