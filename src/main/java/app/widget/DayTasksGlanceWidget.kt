/*
 * Renders a home-screen widget for one day's entries, reading the config and day data from
 * WidgetPrefs each time GlanceContent composes. provideGlance starts composition, and
 * GlanceContent installs the loaded config and its common style as composition locals before the
 * private composables read them. The widget shows a spinner while data is missing or refreshing, a
 * red message when the day is empty, and otherwise the header, an optional handwriting cover, the
 * entry list and, at the three larger responsive sizes, a navigation row. updateWidget writes the
 * refreshing flag and then redraws every instance, which is how the spinner is shown or cleared.
 */
package app.widget

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.glance.GlanceId
import androidx.glance.GlanceModifier
import androidx.glance.LocalContext
import androidx.glance.LocalSize
import androidx.glance.appwidget.CircularProgressIndicator
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.SizeMode
import androidx.glance.appwidget.appWidgetBackground
import androidx.glance.appwidget.cornerRadius
import androidx.glance.appwidget.provideContent
import androidx.glance.background
import androidx.glance.currentState
import androidx.glance.layout.Alignment
import androidx.glance.layout.Box
import androidx.glance.layout.Column
import androidx.glance.layout.fillMaxHeight
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.padding
import androidx.glance.text.Text
import androidx.glance.text.TextDefaults
import androidx.glance.unit.ColorProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.unit.sp
import androidx.glance.action.ActionParameters
import androidx.glance.action.actionParametersOf
import androidx.glance.action.clickable
import androidx.glance.appwidget.action.actionRunCallback
import androidx.glance.appwidget.updateAll
import androidx.glance.layout.Row
import androidx.glance.layout.fillMaxWidth
import androidx.glance.text.FontWeight
import androidx.glance.text.TextStyle
import com.belvilio.bujo_homewidget.R
import com.belvilio.bujo_homewidget.glance.NextDayAction
import com.belvilio.bujo_homewidget.glance.PreviousDayAction
import com.belvilio.bujo_homewidget.glance.RefreshDayAction
import com.belvilio.bujo_homewidget.glance.ViewDayAction
import es.antonborri.home_widget.HomeWidgetGlanceState
import es.antonborri.home_widget.HomeWidgetGlanceStateDefinition

/**
 * The actions read these key names; every value is a String.
 */
val dayMillisKey = ActionParameters.Key<String>("dayMillisKey")
val clickedEntryIdKey = ActionParameters.Key<String>("clickedEntryIdKey")
val clickedBulletIdKey = ActionParameters.Key<String>("clickedBulletIdKey")
val clickedHandNoteIdKey = ActionParameters.Key<String>("clickedHandNoteIdKey")

/**
 * Outside the provider in GlanceContent this yields a default DayTasksWidgetConfig() rather than
 * the saved one.
 */
private val LocalDayConfig = staticCompositionLocalOf { DayTasksWidgetConfig() }
/**
 * Defaults to WidgetCommonOptions() unless GlanceContent provides config.common, so text colour,
 * scale and opacity come from saved settings only inside that provider.
 */
private val LocalDayStyle = staticCompositionLocalOf { WidgetCommonOptions() }
/**
 * A getter rather than a stored value, so entryStyle() runs again on each read during composition.
 */
private val entryTextStyle: TextStyle
    @Composable get() = entryStyle()

/**
 * Sets the refreshing flag on the stored day data, then redraws every day widget.
 */
suspend fun updateWidget(context: Context, loadingState: Boolean) {
    // If loadData returns null, the safe call skips copy and null is handed to saveData, so no
    // refreshing flag is set.
    WidgetPrefs.saveData(context, WidgetPrefs.loadData(context)?.copy(isRefreshing = loadingState))
    // Recomposing all placed instances makes GlanceContent reload the prefs and pick the spinner
    // or content from the new flag.
    DayTasksGlanceWidget().updateAll(context)
}

/**
 * The day's header; a tap opens the day in the app.
 */
@Composable
private fun currentDay(day: DayEntries) {
    val options = LocalDayStyle.current
    // The click sends the day's dayMillis string under dayMillisKey, so ViewDayAction knows which
    // day to open.
    Text(
        text = "${day.dateRelative} · ${day.dayInWeek} ${day.dayInMonth}",
        modifier = GlanceModifier.fillMaxWidth().padding(8.dp).clickable(
            actionRunCallback<ViewDayAction>(actionParametersOf(dayMillisKey to day.dayMillis))
        ),
        style = TextStyle(
            color = ColorProvider(Color(options.textColor)),
            fontSize = (18 * options.textScale).sp,
            fontWeight = FontWeight.Bold,
        ),
    )
}

/**
 * Previous day, refresh and next day.
 */
@Composable
private fun bottomNavigation(day: DayEntries) {
    // Built once and shared by the previous and next buttons, so both actions start from the day
    // now shown.
    val dayParameters = actionParametersOf(dayMillisKey to day.dayMillis)
    // Each of the three inner rows uses defaultWeight, so they split the width equally, with their
    // content aligned to the start, centre and end.
    Row(modifier = GlanceModifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Row(
            modifier = GlanceModifier.defaultWeight().clickable(actionRunCallback<PreviousDayAction>(dayParameters)),
            content = DayTasksComposableSingletons.previousDayButton,
        )
        // This click passes no parameters, so RefreshDayAction is not told which day is shown.
        Row(
            modifier = GlanceModifier.defaultWeight().clickable(actionRunCallback<RefreshDayAction>()),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) { iconButton(R.drawable.today, contentDescription = stringResource(R.string.today)) }
        Row(
            modifier = GlanceModifier.defaultWeight().clickable(actionRunCallback<NextDayAction>(dayParameters)),
            horizontalAlignment = Alignment.End,
            content = DayTasksComposableSingletons.nextDayButton,
        )
    }
}

class DayTasksGlanceWidget : GlanceAppWidget() {

    override val stateDefinition = HomeWidgetGlanceStateDefinition()

    /**
     * In responsive mode Glance composes once for each listed size that fits the widget, and
     * LocalSize.current is then exactly one of these values, which the when in GlanceContent
     * matches on.
     */
    override val sizeMode: SizeMode = SizeMode.Responsive(setOf(smallSize, mediumSize, wideSize, largeSize))

    companion object {
        // These sizes are used both by sizeMode and by the branches that decide whether navigation
        // appears, so both change together.
        private val smallSize = DpSize(120.dp, 120.dp)
        private val mediumSize = DpSize(184.dp, 184.dp)
        private val wideSize = DpSize(260.dp, 200.dp)
        private val largeSize = DpSize(260.dp, 280.dp)
    }

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        provideContent {
            val prefs = currentState<HomeWidgetGlanceState>()
            GlanceContent(context, prefs)
        }
    }

    @Composable
    fun GlanceContent(context: Context, prefs: HomeWidgetGlanceState) {
        // Both loads run on every composition, not once per widget.
        val config = WidgetPrefs.loadConfig(context)
        val data = WidgetPrefs.loadData(context)

        // Null data counts as loading: with no data, or with isRefreshing true even when entries
        // exist, only the spinner is drawn.
        val isRefreshing = data?.isRefreshing == true
        val isLoading = data == null || isRefreshing
        // Null data gives false here, but the loading branch is checked first and already covers
        // that case.
        val isEmpty = data?.isEmpty ?: false
        val dayEntries = data?.dayEntries

        GlanceTheme {
            // Every composable below reads these locals, so they must wrap all the content or the
            // defaults would apply.
            CompositionLocalProvider(
                LocalContext provides context,
                LocalDayConfig provides config,
                LocalDayStyle provides config.common,
            ) {
                // copy swaps the background's alpha for config.common.opacity, so an opacity of
                // 0.5 gives a half-transparent widget.
                Box(
                    modifier = GlanceModifier
                        .fillMaxSize()
                        .appWidgetBackground()
                        .background(
                            ColorProvider(Color(LocalDayStyle.current.backgroundColor).copy(alpha = config.common.opacity)),
                        )
                        .cornerRadius(8.dp),
                    contentAlignment = if (isLoading) Alignment.Center else Alignment.TopStart,
                ) {
                    if (isLoading) {
                        CircularProgressIndicator()
                    } else if (isEmpty) {
                        Box(
                            modifier = GlanceModifier
                                .padding(24.dp)
                                .fillMaxSize(),
                            contentAlignment = Alignment.Center,
                        ) {
                            Text(
                                LocalContext.current.getString(R.string.message_widget_day_tasks_no_data),
                                style = TextDefaults.defaultTextStyle.copy(
                                    color = ColorProvider(Color.Red),
                                ),
                            )
                        }
                    } else {
                        // This branch is reached only when data is non-null and not empty, which
                        // is what the assertion below relies on.
                        Column(modifier = GlanceModifier.fillMaxHeight()) {
                            // Entries are expected once loading finished and data is not empty
                            dayEntries!!

                            // Read once here and passed to the cover, the entry list and, as a
                            // colour, to entryList.
                            val textScale = LocalDayStyle.current.textScale
                            val textColor = ColorProvider(Color(LocalDayStyle.current.textColor))

                            currentDay(dayEntries)

                            // The cover is drawn only when the style option is on and the day has
                            // one.
                            if (LocalDayStyle.current.showHandwritingNote && dayEntries.cover != null) {
                                drawingNoteImage(drawingDayCover = dayEntries.cover, textScale = textScale)
                            }

                            entryList(dayEntries, entryTextStyle, "DayTasksGlanceWidget", textScale = textScale, textColor = textColor)

                            // The when has no else, so at smallSize (120 by 120 dp) no navigation
                            // row is drawn; matching is by exact DpSize equality.
                            when(LocalSize.current) {
                                mediumSize -> {
                                    bottomNavigation(dayEntries)
                                }
                                wideSize -> {
                                    bottomNavigation(dayEntries)
                                }
                                largeSize -> {
                                    bottomNavigation(dayEntries)
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
