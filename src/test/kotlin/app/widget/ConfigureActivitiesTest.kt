/*
 * Robolectric tests that launch each widget configure activity for widget id 7, change one setting
 * through the Compose tree, tap the back arrow and check what was stored, returned and sent.
 * WidgetHost supplies the context and records the URIs the app opens or is sent, and the stores
 * and prefs are read back after confirm. The tests depend on node order: the first clickable node
 * must be the back arrow, and toggleable nodes are the colour swatches and the handwriting switch
 * in screen order.
 */
package app.widget

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.core.app.ActivityScenario
import com.belvilio.bujo_homewidget.glance.DayTasksGlanceWidgetConfigureActivity
import com.belvilio.bujo_homewidget.glance.MonthlyCalendarGlanceWidgetConfigureActivity
import com.belvilio.bujo_homewidget.glance.NotepadGlanceWidgetConfigureActivity
import com.belvilio.bujo_homewidget.glance.WeekEventsGlanceWidgetConfigureActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ConfigureActivitiesTest {
    /**
     * An empty compose rule attaches to whatever Compose content the activity launched by
     * ActivityScenario shows, so each test launches its activity before touching nodes.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private val context = WidgetHost.context

    /**
     * Launches activity A for a result; a null id leaves EXTRA_APPWIDGET_ID out so the missing-id
     * path can be tested.
     */
    private inline fun <reified A : Activity> launch(id: Int? = 7): ActivityScenario<A> {
        val intent = Intent(context, A::class.java)
        id?.let { intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, it) }
        return ActivityScenario.launchActivityForResult(intent)
    }

    /**
     * Runs the node's click semantics action directly instead of a touch gesture, so the node's
     * position and size do not matter.
     */
    private fun SemanticsNodeInteraction.tap() = performSemanticsAction(SemanticsActions.OnClick)

    /** Taps the back arrow, then checks the result the launcher gets and the broadcast to the receiver. */
    private fun confirm(scenario: ActivityScenario<*>, receiverAction: String) {
        // Relies on the back arrow being the first clickable node, ahead of the swatches and
        // switch below it.
        compose.onAllNodes(hasClickAction()).onFirst().tap()
        assertEquals(Activity.RESULT_OK, scenario.result.resultCode)
        // The result intent must repeat widget id 7; 0 is only the fallback when the extra is
        // missing.
        assertEquals(7, scenario.result.resultData.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0))
        // Robolectric's shadow records every broadcast sent from this context, and one of them
        // must carry the receiver's configured action.
        assertTrue(shadowOf(context).broadcastIntents.any { it.action == receiverAction })
    }

    @Test fun configureTheDayWidget() {
        WidgetPrefs.saveData(context, WidgetData())
        val scenario = launch<DayTasksGlanceWidgetConfigureActivity>()
        // The switch starts on, so a single tap leads to showHandwritingNote being stored as
        // false.
        compose.onAllNodes(isToggleable()).onLast().tap() // the handwriting note switch
        confirm(scenario, "DayTasksGlanceWidgetReceiver.ACTION_APPWIDGET_CONFIGURED")
        assertFalse(WidgetPrefs.loadConfig(context).common.showHandwritingNote)
        // WidgetData was saved before launch, so loadData is non-null here and confirming is
        // expected to set isRefreshing.
        assertTrue(WidgetPrefs.loadData(context)!!.isRefreshing)
        assertEquals(listOf("TasksWidget://day-widget-configured?opacity=1.0"), WidgetHost.sentUris())
    }

    @Test fun configureTheWeekWidget() {
        WeekEventsStore.saveData(context, WeekEventsWidgetData(isFetching = false))
        val scenario = launch<WeekEventsGlanceWidgetConfigureActivity>()
        // Index 0 is the first text colour swatch, already selected, so tapping it unselects it
        // and the fallback selects it again.
        compose.onAllNodes(isToggleable())[0].tap() // unselecting the text colour falls back to the default, black
        compose.onAllNodes(isToggleable())[0].assertIsOn()
        compose.onAllNodes(isToggleable())[1].tap() // the second text colour
        confirm(scenario, "WeekEventsGlanceWidgetReceiver.ACTION_APPWIDGET_CONFIGURED")
        // The URI writes textColor in decimal: 0xFF2D2D2D is 4281150765.
        assertEquals(0xFF2D2D2D, WeekEventsStore.loadConfig(context).common.textColor)
        // isFetching was saved as false before launch, so true shows that confirming set it.
        assertEquals(true, WeekEventsStore.loadData(context)!!.isFetching)
        assertEquals(
            listOf("WeekEventsWidget://week-widget-configured?opacity=1.0&textScale=1.0&textColor=4281150765&dayNumbers=5&startDay=-1"),
            WidgetHost.sentUris(),
        )
    }

    @Test fun configureTheMonthWidget() {
        // Unlike the day and week tests, nothing is saved beforehand; the month data is still
        // expected to exist after confirming.
        val scenario = launch<MonthlyCalendarGlanceWidgetConfigureActivity>()
        compose.onAllNodes(isToggleable())[1].tap() // the second text colour
        confirm(scenario, "MonthCalendarGlanceWidgetReceiver.ACTION_APPWIDGET_CONFIGURED")
        assertEquals(0xFF2D2D2D, MonthCalendarStore.loadConfig(context).common.textColor)
        assertEquals(true, MonthCalendarStore.loadData(context)!!.isFetching)
        assertEquals(
            listOf("MonthCalendarWidget://month-widget-configured?opacity=1.0&textScale=1.0&textColor=4281150765"),
            WidgetHost.sentUris(),
        )
    }

    @Test fun configureAndPinTheNotepadWidget() {
        val scenario = launch<NotepadGlanceWidgetConfigureActivity>()
        // The pin button is found by its content description, and its tap should open a URI
        // carrying widget id 7.
        compose.onNode(hasClickAction() and hasContentDescription("Pin notepad")).tap()
        assertEquals("NotepadWidget://set-pin-notepad?appWidgetId=7", WidgetHost.openedUri())
        // the app pins a page: a page without a title is not taken, a title is
        NotepadWidgetStore.saveData(context, NotepadWidgetData(Notepad("n1")), "7")
        // A fixed wait, because waitUntil cannot show that something never appears: after 3.5
        // seconds the untitled page must still not be taken.
        Thread.sleep(3500)
        compose.onNodeWithText("Pinned Notepad: No pinned Page").assertExists()
        NotepadWidgetStore.saveData(context, NotepadWidgetData(Notepad("n1", "Home & garden #1")), "7")
        // Waits up to 8 seconds for the titled page to appear on screen.
        compose.waitUntil(8000) { compose.onAllNodesWithText("Pinned Notepad: Home & garden #1").fetchSemanticsNodes().isNotEmpty() }
        confirm(scenario, "NotepadGlanceWidgetReceiver.ACTION_APPWIDGET_CONFIGURED")
        assertEquals("Home & garden #1", NotepadWidgetStore.loadConfig(context, "7").notepadTitle)
        assertEquals(setOf("7"), NotepadWidgetStore.loadWidgetIds(context))
        // The title is percent-encoded in the URI: a space becomes %20, & becomes %26 and #
        // becomes %23.
        assertEquals(
            listOf("NotepadWidget://notepad-widget-configured?opacity=1.0&notepadTitle=Home%20%26%20garden%20%231&appWidgetId=7"),
            WidgetHost.sentUris(),
        )
    }

    @Test fun aConfigWithoutANotepadTitleOpens() {
        // A stored config with a null title must still open and show the Untitled label.
        NotepadWidgetStore.saveConfig(context, "7", NotepadWidgetConfig(notepadTitle = null))
        launch<NotepadGlanceWidgetConfigureActivity>()
        compose.onNodeWithText("Pinned Notepad: Untitled").assertExists()
    }

    @Test fun withoutAWidgetIdTheScreenIsCancelled() {
        // Without EXTRA_APPWIDGET_ID, each of the four activities finishes with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, launch<DayTasksGlanceWidgetConfigureActivity>(null).result.resultCode)
        assertEquals(Activity.RESULT_CANCELED, launch<WeekEventsGlanceWidgetConfigureActivity>(null).result.resultCode)
        assertEquals(Activity.RESULT_CANCELED, launch<MonthlyCalendarGlanceWidgetConfigureActivity>(null).result.resultCode)
        assertEquals(Activity.RESULT_CANCELED, launch<NotepadGlanceWidgetConfigureActivity>(null).result.resultCode)
    }
}
