/*
 * Draws a home-screen month calendar with Glance from the config and month data saved by
 * MonthCalendarStore. GlanceContent reads that data on each composition and shows one of three
 * screens: a progress spinner while data is absent or being fetched, a refresh overlay, or the
 * calendar. The calendar is a weekday header, a grid of day cells seven per row, and a bottom bar
 * for moving between months. Every tap runs a callback action carrying a day's millis under
 * dayMillisKey. The composables read the style from LocalWidgetStyle, so it must be provided above
 * them. refreshWidget saves the fetching flag before redrawing.
 */
package app.widget

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceComposable
import androidx.glance.GlanceId
import androidx.glance.GlanceModifier
import androidx.glance.Image
import androidx.glance.ImageProvider
import androidx.glance.LocalContext
import androidx.glance.action.actionParametersOf
import androidx.glance.action.clickable
import androidx.glance.appwidget.CircularProgressIndicator
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.SizeMode
import androidx.glance.appwidget.action.actionRunCallback
import androidx.glance.appwidget.appWidgetBackground
import androidx.glance.appwidget.cornerRadius
import androidx.glance.appwidget.provideContent
import androidx.glance.appwidget.updateAll
import androidx.glance.background
import androidx.glance.currentState
import androidx.glance.layout.Alignment
import androidx.glance.layout.Box
import androidx.glance.layout.Column
import androidx.glance.layout.Row
import androidx.glance.layout.Spacer
import androidx.glance.layout.fillMaxHeight
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.height
import androidx.glance.layout.padding
import androidx.glance.layout.size
import androidx.glance.layout.width
import androidx.glance.layout.wrapContentHeight
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextAlign
import androidx.glance.text.TextStyle
import androidx.glance.unit.ColorProvider
import com.belvilio.bujo_homewidget.R
import com.belvilio.bujo_homewidget.glance.NextMonthAction
import com.belvilio.bujo_homewidget.glance.PreviousMonthAction
import com.belvilio.bujo_homewidget.glance.ViewDayAction
import com.belvilio.bujo_homewidget.glance.ViewMonthAction
import java.util.Date
import es.antonborri.home_widget.HomeWidgetGlanceState
import es.antonborri.home_widget.HomeWidgetGlanceStateDefinition

/**
 * Draws the bottom bar: a divider line, then a back arrow, the month title and a forward arrow.
 * All three taps send the focused day's millis, so each action can work out which month to start
 * from.
 */
@Composable
private fun CurrentMonth(month: MonthEntries){
    val widgetStyle = LocalWidgetStyle.current
    val textScale = widgetStyle.textScale
    val textColor = ColorProvider(Color(widgetStyle.textColor))
            Column {
            Spacer(
                    modifier = GlanceModifier.fillMaxWidth().height(1.dp).background(ColorProvider(R.color.divider))
            )
            Row(
                    modifier = GlanceModifier.wrapContentHeight().fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // With defaultWeight on both side rows, the two arrow areas split the width left
                // over after the title equally. The title stays centred and each arrow's tap area
                // covers its whole half, not just the 32dp icon.
                Row(modifier = GlanceModifier
                        .fillMaxWidth()
                        .defaultWeight()
                        .clickable(
                                actionRunCallback<PreviousMonthAction>(actionParametersOf(
                                        dayMillisKey to month.focusedDayMillis,
                        ))),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalAlignment = Alignment.Start,
                ) {
                        Image(
                        provider = ImageProvider(R.drawable.today),
                        modifier = GlanceModifier.size(32.dp),
                        contentDescription = "Navigate to previous month",
                        )
                }
                // Only the title's font size is multiplied by textScale; the 32dp arrow icons keep
                // a fixed size.
                Text(
                        month.month,
                        style = TextStyle(
                                color = textColor,
                                fontSize = 22.sp * textScale,
                                fontWeight = FontWeight.Bold,
                                textAlign = TextAlign.Center),
                        modifier =  GlanceModifier.clickable(
                                actionRunCallback<ViewMonthAction>(actionParametersOf(
                                        dayMillisKey to month.focusedDayMillis,
                                ))),
                )
                // Mirrors the left row, but its content is aligned to the End edge.
                Row(modifier = GlanceModifier
                    .fillMaxWidth()
                    .defaultWeight()
                    .clickable(
                        actionRunCallback<NextMonthAction>(actionParametersOf(
                                dayMillisKey to month.focusedDayMillis)
                        )),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalAlignment = Alignment.End,
                ) {
                        Image(
                        provider = ImageProvider(R.drawable.today),
                        modifier = GlanceModifier.size(32.dp),
                        contentDescription = "Navigate to next month",
                        )
                }
            }
    }
}

/**
 * Turns a millis string into a 1-based month number (1 to 12), or null when the input is null. A
 * non-numeric string makes toLong throw instead of returning null.
 */
fun parseMonthNumber(dayMillis: String?): Int? {
    if (dayMillis == null) return null
    val date = Date(dayMillis.toLong())
    // Date.month counts from 0 in the device's default time zone, so a March date gives 2 here and
    // 3 is returned.
    return date.month + 1
}

/**
 * Draws one grid cell: the day number, an optional handwriting note image and the day's entries. A
 * null month means the focused month is unknown, so every day is drawn at full color.
 */
@Composable
private fun DayCell(day: DayEntries, month: Int?){
    val widgetStyle = LocalWidgetStyle.current
    val textScale = widgetStyle.textScale
    // Days belonging to the previous or next month are drawn dimmed
    val isAdjacentMonth = month != null && month != parseMonthNumber(day.dayMillis)
    val textColor = widgetStyle.textColor
    val dayInMonthColor = ColorProvider(
            if (isAdjacentMonth) Color(textColor).copy(alpha = 0.5f)
            else Color(textColor)
    )

                // Days flagged isOutside get an empty Box, which leaves a blank cell that still
                // takes its weighted share of the row.
                if(day.isOutside){
                    Box(){

                    }
                } else {
                    Column(
                            horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                            // Only today's cell gets the background drawable. Its size and bottom
                            // padding scale with textScale, so at a scale of 1.5 the box is 36dp
                            // with 6dp of padding.
                            Box(
                                    contentAlignment = Alignment.Center,
                                    modifier = (if(day.isToday) GlanceModifier.background(ImageProvider(R.drawable.today_background))
                                    else GlanceModifier
                                            )
                                            .size(24.dp * textScale)
                                            .padding(bottom = 4.dp * textScale)
                            )
                        {
                                // The color passed in may already be dimmed. The adjacency flag
                                // goes along too, so the final text color is decided in the
                                // dayInMonthColor call.
                                Text(
                                day.dayInMonth,
                                style = TextStyle(
                                    color = dayInMonthColor(day, dayInMonthColor, isAdjacentMonth),
                                    fontSize = 16.sp * textScale,
                                ),
                                )
                        }
                        // The note image needs both a cover and the style option.
                        if(day.cover != null && widgetStyle.showHandwritingNote){
                        drawingNoteImage(
                            day.cover,
                            textScale,
                            64.dp
                        )
                        }
                        // Entries are drawn in the same possibly dimmed color as the day number,
                        // so days from neighbouring months stay visually muted.
                        entryList(day,
                                entryStyle(),
                                dayName = "MonthlyCalendarGlanceWidget",
                                false,
                                textScale = textScale,
                                textColor = dayInMonthColor
                        )
                    }
                }
}

/**
 * Draws one weekday label with vertical padding that scales with textScale. Its color comes from
 * the dayInMonthColor-style dayInWeekColor call, given the day and the style's text color.
 */
@Composable
private fun WeekDayText(day: DayEntries){
    val widgetStyle = LocalWidgetStyle.current
                val textScale = widgetStyle.textScale
            val weekDayInWeekColor = ColorProvider(Color(widgetStyle.textColor))

                Box(modifier = GlanceModifier.padding(vertical = 16.dp * textScale)) {
                    Text(
                            day.dayInWeek,
                            style = TextStyle(
                                    color = dayInWeekColor(day, weekDayInWeekColor),
                                    fontSize = 16.sp * textScale
                            )
                    )
                }
}

/**
 * Labels the columns with the weekday names of the first seven days. This relies on every row
 * using the same weekday order.
 */
@Composable
private fun WeekHeader(month: MonthEntries) {
    Row(
            modifier = GlanceModifier.fillMaxWidth()
    ) {
        // subList(0, 7) throws if month.days has fewer than seven entries.
        val weekDays = month.days.subList(0, 7)

        for (day in weekDays) {
            Row(
                    modifier = GlanceModifier.fillMaxWidth().defaultWeight(),
                    horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                WeekDayText(day)
            }
        }
    }
}

// Stores the fetching flag in the saved widget state and redraws every widget instance
suspend fun refreshWidget(context: Context, loadingState: Boolean) {
    // A new widget instance is enough here, because updateAll acts on every placed instance of
    // this widget class, not on this object.
    val widget = MonthlyCalendarGlanceWidget()
    val state = MonthCalendarStore.loadData(context)
    // If no data was saved, the safe call passes null to saveData instead of a state with the flag
    // set.
    MonthCalendarStore.saveData(context, state?.withFetching(loadingState))
    // The save comes before updateAll so that the recomposed widgets read the new isFetching
    // value.
    widget.updateAll(context)
}

/**
 * Glance widget that shows the saved month calendar and reports a fixed set of responsive sizes.
 */
class MonthlyCalendarGlanceWidget : GlanceAppWidget() {

    @Composable
    @GlanceComposable
    private fun GlanceContent(context: Context, state: HomeWidgetGlanceState) {
        val commonConfig = MonthCalendarStore.loadConfig(context)
        val data = MonthCalendarStore.loadData(context)
        // isFetching is compared with true so that a null flag counts as not fetching. Missing
        // data also counts as loading, which keeps the calendar branch from running on null data.
        val isLoading = data == null || data.isFetching == true
        val needRefresh = data?.needRefresh ?: false
        val month = data?.data
        val monthInNumber = parseMonthNumber(month?.focusedDayMillis)

        GlanceTheme {
            CompositionLocalProvider(
                LocalContext provides context,
                LocalWidgetStyle provides commonConfig.common
            ) {
                val itemConfig = LocalWidgetStyle.current
                // The background color takes its alpha from the opacity setting, so an opacity of
                // 0.5 draws the configured color half transparent.
                val color = Color(itemConfig.backgroundColor).copy(alpha = itemConfig.opacity)
                Box(
                    modifier =
                    GlanceModifier
                        .fillMaxSize()
                        .appWidgetBackground()
                        .background(ColorProvider(color))
                        .cornerRadius(cornerRadiusDp.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // The order of checks matters: loading wins over needRefresh, and the grid is
                    // drawn only when neither holds.
                    if (isLoading) {
                        CircularProgressIndicator()
                    } else if (needRefresh) {
                        Box(
                            GlanceModifier
                                .padding(24.dp)
                                .fillMaxSize(),
                            contentAlignment = Alignment.Center
                        ) {
                            needRefreshOverlay()
                        }
                    } else {
                        Column(
                            GlanceModifier
                                .fillMaxSize()
                        ) {
                            // Integer division turns the day list into whole weeks. 35 days give 5
                            // rows and 42 give 6; any leftover days past a multiple of seven are
                            // not drawn.
                            val rowCount = month!!.days.size / 7

                            // 1. Header: Week day names
                            WeekHeader(month)

                            // 2. Grid: Days of the month
                            for (i in 0 until rowCount) {
                                Row(
                                    GlanceModifier
                                        .fillMaxSize()
                                        .defaultWeight()
                                ) {
                                    for (j in 0 until 7) {
                                        // The same fill-and-weight modifier is used for the outer
                                        // cell row and the clickable column. The column then fills
                                        // all of its cell except the divider width.
                                        val cellModifier = GlanceModifier.fillMaxSize().defaultWeight()

                                        Row(
                                            cellModifier
                                        ) {
                                            // The index i * 7 + j reads the days row by row. Row
                                            // 2, column 3 maps to day index 17, and that day's
                                            // millis are sent to ViewDayAction.
                                            Column(
                                                cellModifier.clickable(
                                                    actionRunCallback<ViewDayAction>(
                                                        actionParametersOf(
                                                            dayMillisKey to month.days[i * 7 + j].dayMillis
                                                        )
                                                    )
                                                ),
                                                horizontalAlignment = Alignment.CenterHorizontally,
                                                content = {
                                                    Spacer(
                                                        GlanceModifier
                                                            .height(1.dp)
                                                            .fillMaxWidth()
                                                            .background(ColorProvider(R.color.A))
                                                    )

                                                    DayCell(day = month.days[i * 7 + j], month = monthInNumber)

                                                })
                                            // Vertical divider between columns, none after the last one
                                            if (j < 6) {
                                                // The j < 6 check gives six 1dp dividers between
                                                // seven columns, with none on the right edge.
                                                Spacer(
                                                    GlanceModifier
                                                        .width(1.dp)
                                                        .fillMaxHeight()
                                                        .background(ColorProvider(R.color.A))
                                                )
                                            }
                                        }
                                    }
                                }
                            }
                            // 3. Bottom: Current Month Text
                            CurrentMonth(month)

                        }
                    }
                }
            }
        }

    }


    /**
     * provideContent keeps the composition running. On each update, currentState reads the state
     * through stateDefinition before GlanceContent draws.
     */
    override suspend fun provideGlance(context: Context, id: GlanceId) {

        provideContent {
            val state =
                currentState<HomeWidgetGlanceState>()
            GlanceContent(context, state)
        }
    }


    /**
     * This state definition is where currentState gets its HomeWidgetGlanceState in provideGlance.
     */
    override val stateDefinition = HomeWidgetGlanceStateDefinition()

    companion object {
        // These four sizes are the size buckets listed in sizeMode. The large and extra-large
        // sizes share a 260dp width and differ only in height.
        private val smallSize = DpSize(120.dp, 120.dp)
        private val mediumSize = DpSize(184.dp, 184.dp)
        private val largeSize = DpSize(260.dp, 200.dp)
        private val extraLargeSize = DpSize(260.dp, 280.dp)

        private const val cornerRadiusDp = 8
    }

    /**
     * With a responsive size mode, Glance composes the content for each listed size and shows the
     * one that fits the host's current widget bounds.
     */
    override val sizeMode: SizeMode =
        SizeMode.Responsive(
            setOf(
                smallSize,
                mediumSize,
                largeSize,
                extraLargeSize
            )
        )
}
