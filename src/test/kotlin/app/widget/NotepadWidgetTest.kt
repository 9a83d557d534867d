/*
 * Checks the notepad widget, whose data is stored per widget. NotepadWidgetStore keys each
 * NotepadWidgetData by the app widget id as a string, so two placed widgets show different pages.
 * Tests either place a widget and render it at 260×280 dp for that widget's GlanceId, or let
 * WidgetHost.show store the data before the launcher's first update draws it. Taps are checked
 * through the background uris, the opened uri, the Glance state preferences and each widget's own
 * isFetching flag.
 */
package app.widget

import android.widget.ImageView
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.state.getAppWidgetState
import app.widget.WidgetHost.clickables
import app.widget.WidgetHost.find
import app.widget.WidgetHost.has
import app.widget.WidgetHost.spinner
import app.widget.WidgetHost.tap
import es.antonborri.home_widget.HomeWidgetGlanceState
import es.antonborri.home_widget.HomeWidgetGlanceStateDefinition
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NotepadWidgetTest {
    private val context = WidgetHost.context
    private val receiver = NotepadGlanceWidgetReceiver::class.java
    /**
     * A titled page with one image, used wherever the exact content does not matter.
     */
    private val page = Notepad("n1", "Groceries", ImageContent("c1", "content://x/page.png"))

    @After fun tearDown() = WidgetHost.endSessions()

    @Before fun setUp() { WidgetHost.start() }

    /**
     * The key is the app widget id written in decimal; eachWidgetShowsItsOwnPage relies on each
     * widget reading only its own key.
     */
    private fun save(id: Int, data: NotepadWidgetData?) = NotepadWidgetStore.saveData(context, data, "$id")

    /** A placed notepad widget, drawn at its large size. */
    private fun render(id: Int) = WidgetHost.render(
        NotepadGlanceWidget(), DpSize(260.dp, 280.dp), runBlocking { GlanceAppWidgetManager(context).getGlanceIdBy(id) },
    )

    /** A notepad widget placed with [data], drawn by the launcher's first update until it shows [text]. */
    private fun show(data: NotepadWidgetData, text: String) = WidgetHost.show(receiver, { save(it, data) }) { it.has(text) }

    @Test fun eachWidgetShowsItsOwnPage() {
        val (first, _) = show(NotepadWidgetData(page), "Groceries")
        val (second, _) = show(NotepadWidgetData(Notepad("n2", "Ideas")), "Ideas")
        assertTrue(WidgetHost.view(first)!!.has("Groceries"))
        assertTrue(WidgetHost.view(second)!!.has("Ideas"))
    }

    @Test fun statesAndTheFrame() {
        val id = WidgetHost.place(receiver)
        // A placed widget with nothing stored shows the spinner, the same as one whose data is
        // being fetched.
        assertTrue(render(id).spinner())
        save(id, NotepadWidgetData(page).withFetching(true))
        assertTrue(render(id).spinner())
        save(id, NotepadWidgetData())
        assertTrue(render(id).has("Tap to refresh"))
        // A notepad with no title is drawn as "Untitled".
        save(id, NotepadWidgetData(Notepad("n1")))
        assertTrue(render(id).has("Untitled"))
        // the frame is drawn over the page only when it has patches
        fun imageCount() = render(id).let { v -> var n = 0; v.find { if (it is ImageView) n++; false }; n }
        save(id, NotepadWidgetData(page, NotepadWidgetFrame("f1")))
        // imageCount's find uses a test that is always false, so it visits every view and n ends
        // as the number of ImageViews drawn.
        val withoutPatches = imageCount()
        // Adding one patch to the frame is expected to add exactly one image view.
        save(id, NotepadWidgetData(page, NotepadWidgetFrame("f1", patches = listOf(ImagePatch("p1", "fill_top_left", ImageContent("i1", "content://x/p.png"))))))
        assertEquals(withoutPatches + 1, imageCount())
    }

    @Test fun titleRefreshesAndBodyOpensTheNotepad() {
        val (id, view) = show(NotepadWidgetData(page), "Groceries")
        // clickables lists views in layout order, so the title comes before the body.
        val (title, body) = view.clickables()
        // New data is stored before the tap so the redraw that follows can be seen showing
        // "Ideas".
        save(id, NotepadWidgetData(Notepad("n1", "Ideas")))
        title.tap()
        assertEquals(listOf("NotepadWidget://refresh-notepad"), WidgetHost.sentUris())
        WidgetHost.waitFor(id) { it.has("Ideas") }
        val state = runBlocking {
            val glanceId = GlanceAppWidgetManager(context).getGlanceIdBy(id)
            getAppWidgetState<HomeWidgetGlanceState>(context, HomeWidgetGlanceStateDefinition(), glanceId)
        }
        // The refresh also records a nonzero notepadWidgetLastUpdated in the widget's Glance
        // state.
        assertNotEquals(0L, state.preferences.getLong("notepadWidgetLastUpdated", 0L))
        // Sleeping past the one-second throttle lets the body tap run.
        Thread.sleep(1000)
        body.tap()
        assertEquals("NotepadWidget://view-notepad?id=n1", WidgetHost.openedUri())
    }

    @Test fun refreshingAllMarksEveryWidgetsOwnData() {
        val ids = List(2) { show(NotepadWidgetData(page), "Groceries").first }
        runBlocking { refreshAllNotepadWidgets(context) }
        // Each widget's own stored entry must be marked fetching, not one shared entry.
        ids.forEach { assertEquals(true, NotepadWidgetStore.loadData(context, "$it")!!.isFetching) }
    }

    @Test fun widgetIdsFromGlanceIds() {
        // The id is taken only from an appWidgetId= field; any other field name gives null.
        assertEquals("42", extractAppWidgetId("AppWidgetId(appWidgetId=42)"))
        assertEquals(null, extractAppWidgetId("AppWidgetId(otherId=42)"))
    }
}
