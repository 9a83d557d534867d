/*
 * Renders a home-screen widget that shows one week as side-by-side day columns, with a bar at the
 * bottom for moving to the previous or next week. During composition, GlanceContent loads the
 * config and data from WeekEventsStore. It publishes the config through LocalWeekConfig and
 * LocalWidgetStyle, which CurrentWeek, DayHeader and DayColumn read for text scale, text colour
 * and day count. Taps run action callbacks whose parameters carry day milliseconds and day counts
 * under the keys declared here. refreshWidgets and refreshAllWidgets first rewrite the stored
 * fetching flag and then call updateAll, so every instance of this widget re-renders with the
 * spinner shown or hidden.
 */
package app.widget

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceId
import androidx.glance.GlanceModifier
import androidx.glance.ImageProvider
import androidx.glance.action.ActionParameters
import androidx.glance.action.actionParametersOf
import androidx.glance.action.clickable
import androidx.glance.appwidget.CircularProgressIndicator
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.SizeMode
import androidx.glance.appwidget.action.actionRunCallback
import androidx.glance.appwidget.appWidgetBackground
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
import androidx.glance.layout.size
import androidx.glance.layout.width
import androidx.glance.layout.wrapContentHeight
import androidx.glance.layout.wrapContentSize
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextAlign
import androidx.glance.text.TextStyle
import androidx.glance.unit.ColorProvider
import com.belvilio.bujo_homewidget.R
import com.belvilio.bujo_homewidget.glance.NextWeekAction
import com.belvilio.bujo_homewidget.glance.PreviousWeekAction
import com.belvilio.bujo_homewidget.glance.ViewDayAction
import com.belvilio.bujo_homewidget.glance.ViewWeekAction
import es.antonborri.home_widget.HomeWidgetGlanceState
import es.antonborri.home_widget.HomeWidgetGlanceStateDefinition

/**
 * These defaults apply only where no provider is active. GlanceContent supplies both locals from
 * the loaded config before any day or week composable reads them.
 */
val LocalWeekConfig = staticCompositionLocalOf { defaultWeekConfig() }
val LocalWidgetStyle = staticCompositionLocalOf{ defaultWidgetStyle() }
private fun defaultWeekConfig(): WeekEventsWidgetConfig = WeekEventsWidgetConfig()
private fun defaultWidgetStyle(): WidgetCommonOptions = WidgetCommonOptions()

/**
 * daysKey carries an Int day count. The two millisecond keys below carry String values, so
 * week.startDayMillis and week.endDayMillis must be Strings for the typed pairs to compile.
 */
val daysKey = ActionParameters.Key<Int>("DaysKey")
val startDayMillisKey = ActionParameters.Key<String>("StartDayMillisKey")
val endDayMillisKey = ActionParameters.Key<String>("EndDayMillisKey")

/**
 * Draws a one-dp divider and then a row with three tap targets: previous week, the week label and
 * next week. Previous passes the week's start millis together with the configured dayNumbers. Next
 * passes the end millis together with the number of days actually loaded.
 */
@Composable
private fun CurrentWeek(week: WeekEntries) {
    val scale = LocalWidgetStyle.current.textScale
    val textColor = ColorProvider(Color(LocalWidgetStyle.current.textColor))
    val daysInWeek = LocalWeekConfig.current.dayNumbers
    Column() {
        Spacer(GlanceModifier.fillMaxWidth().height(1.dp).background(ColorProvider(R.color.divider)))
        Row(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalAlignment = Alignment.CenterVertically,
            modifier = GlanceModifier
                .wrapContentHeight()
                .fillMaxWidth()
        ) {
            // Both side rows use fillMaxWidth with defaultWeight, so they split the leftover width
            // equally and the week label stays centred between them.
            Row(
                horizontalAlignment = Alignment.Start,
                verticalAlignment = Alignment.CenterVertically,
                content = WeekEventsComposables.firstIconTextLambda,
                modifier = GlanceModifier.fillMaxWidth().defaultWeight().clickable(
                    onClick = actionRunCallback<PreviousWeekAction>(
                        actionParametersOf(
                            dayMillisKey to week.startDayMillis,
                            daysKey to daysInWeek
                        )
                    )
                )
            )
            // Tapping the label opens the whole week using both bounds. The font grows with the
            // style scale, so a scale of 1.5 gives 22 × 1.5 = 33sp.
            Text(
                text = week.week,
                modifier = GlanceModifier.clickable(
                    onClick = actionRunCallback<ViewWeekAction>(
                        parameters = actionParametersOf(
                            startDayMillisKey to week.startDayMillis,
                            endDayMillisKey to week.endDayMillis
                        )
                    )
                ),
                style = TextStyle(
                    color = textColor,
                    fontSize = (22 * scale).sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center
                )
            )
            Row(
                horizontalAlignment = Alignment.End,
                verticalAlignment = Alignment.CenterVertically,
                content = WeekEventsComposables.secondIconTextLambda,
                modifier = GlanceModifier.fillMaxWidth().defaultWeight().clickable(
                    onClick = actionRunCallback<NextWeekAction>(
                        actionParametersOf(
                            dayMillisKey to week.endDayMillis,
                            daysKey to week.days.size
                        )
                    )
                ),
            )
        }
    }
}

/**
 * Stacks the weekday name above the day-of-month number. The column, the name and the number box
 * each attach the same ViewDayAction with the same dayMillis, so a tap anywhere in the header
 * opens that day.
 */
@Composable
private fun DayHeader(dayEntries: DayEntries) {
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = GlanceModifier.wrapContentSize().clickable(
            onClick = actionRunCallback<ViewDayAction>(
                actionParametersOf(dayMillisKey to dayEntries.dayMillis)
            )
        )
    ) {
        // For today this starts the box's modifier chain with the highlight drawable, and size and
        // click are appended after it. Every other day starts from a plain modifier.
        val todayStyle = if (dayEntries.isToday) GlanceModifier.background(ImageProvider(R.drawable.today_background)) else GlanceModifier
        val scale = LocalWidgetStyle.current.textScale
        val textColor = ColorProvider(Color(LocalWidgetStyle.current.textColor))
        Text(
            text = dayEntries.dayInWeek,
            modifier = GlanceModifier.clickable(
                onClick = actionRunCallback<ViewDayAction>(
                    actionParametersOf(dayMillisKey to dayEntries.dayMillis)
                )
            ),
            style = TextStyle(
                color = dayInWeekColor(dayEntries, textColor),
                fontSize = (16 * scale).sp
            )
        )
        // All spacing and sizes scale together. At scale 1.0 the gap is 4dp and the number box is
        // 40dp square.
        Spacer(GlanceModifier.height((4 * scale).dp))
        Box(
            modifier = todayStyle.size((40 * scale).dp).clickable(
                onClick = actionRunCallback<ViewDayAction>(
                    actionParametersOf(dayMillisKey to dayEntries.dayMillis)
                )
            ),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = dayEntries.dayInMonth,
                style = TextStyle(
                    color = dayInMonthColor(dayEntries, textColor),
                    fontSize = (24 * scale).sp,
                    fontWeight = FontWeight.Bold,
                )
            )
        }
    }
}

/**
 * Today wins over weekend. A weekend day gets the weekend colour only when inWeek is false; with
 * the default true it gets the weekday colour. DayHeader uses the default, so a Saturday that is
 * not today shows its number in the weekday colour. Null flags count as false because they are
 * compared with true.
 */
@Composable
fun dayInMonthColor(dayEntries: DayEntries, fallback: ColorProvider, inWeek: Boolean? = true): ColorProvider = when {
    dayEntries.isToday == true -> AppColors.colors().today
    dayEntries.isWeekend == true ->
        if (inWeek == false) AppColors.colors().weekend else
            AppColors.colors().weekday
    else -> fallback
}

/**
 * Unlike the day number, a weekend name keeps the weekend colour even when it is today, because
 * isToday is not checked here.
 */
@Composable
fun dayInWeekColor(dayEntries: DayEntries, fallback: ColorProvider): ColorProvider = when {
    dayEntries.isWeekend == true -> AppColors.colors().weekend
    else -> fallback
}

/**
 * Builds one day cell from top to bottom: a 16 × scale dp gap, the header, another gap, the cover
 * image when present, then the entry list. With a null cover, the entries follow the second gap
 * directly.
 */
@Composable
private fun DayColumn(dayEntries: DayEntries) {
    val scale = LocalWidgetStyle.current.textScale
    val textColor = ColorProvider(Color(LocalWidgetStyle.current.textColor))
    Column(
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(modifier = GlanceModifier.height((16 * scale).dp))
        DayHeader(dayEntries)

        // Add spacing between header and content
        Spacer(modifier = GlanceModifier.height((16 * scale).dp))
        if (dayEntries.cover != null)
            // The cover is always drawn at 64dp and is not multiplied by scale, unlike the spacers
            // around it.
            drawingNoteImage(dayEntries.cover, scale, 64.dp)
        entryList(dayEntries = dayEntries, entryStyle(), "WeekEventsGlanceWidget", false, textScale = scale, textColor = textColor)
    }
}

/**
 * loadingState goes straight through as the stored isFetching flag. Passing false hides the
 * spinner once data is present.
 */
suspend fun refreshWidgets(context: Context, loadingState: Boolean) {
    // reload data
    updateWidgetData(context, loadingState)
}

/**
 * The saved data is rewritten with the new isFetching flag before updateAll, so every re-rendered
 * WeekEventsGlanceWidget reads the updated flag. If loadData returns null, null is passed on to saveData
 * unchanged.
 */
private suspend fun updateWidgetData(context: Context, isFetching: Boolean) {
    val weekEventsWidget = WeekEventsGlanceWidget()
    WeekEventsStore.saveData(
        context, WeekEventsStore.loadData(context)?.withFetching(isFetching)
    )
    weekEventsWidget.updateAll(context)

}
/**
 * Always sets the flag to true. The widgets keep showing the spinner until a later refreshWidgets
 * call passes false.
 */
suspend fun refreshAllWidgets(context: Context) {
    updateWidgetData(context, true)
}

/**
 * The state definition makes HomeWidgetGlanceState available to composition, but the rendered
 * values are read from WeekEventsStore.
 */
class WeekEventsGlanceWidget : GlanceAppWidget() {
    override val stateDefinition =
        HomeWidgetGlanceStateDefinition()

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        provideContent {
            val state = currentState<HomeWidgetGlanceState>()
            GlanceContent(context, state)
        }
    }
    @Composable
    private fun GlanceContent(context: Context, state:HomeWidgetGlanceState) {
        // Config and data are read again on every composition, so the latest saved values show
        // after updateAll.
        val config = WeekEventsStore.loadConfig(context)
        val data = WeekEventsStore.loadData(context)
        // This gives three outcomes. Missing data or a set fetching flag shows the spinner.
        // Present data with needRefresh shows the overlay. Anything else shows the week grid. A
        // null needRefresh counts as false.
        val isFetching = data?.isFetching == true
        val isLoading = data == null || isFetching
        val needRefresh = data?.needRefresh ?: false
        val week = data?.data
        GlanceTheme {
            CompositionLocalProvider(
                LocalWeekConfig provides config,
                LocalWidgetStyle provides config.common
            ) {
                // The background takes its alpha from opacity, which replaces any alpha
                // held in backgroundColor. The spinner is centred, while real content is anchored
                // bottom-start.
                Box(GlanceModifier.fillMaxSize()
                    .appWidgetBackground()
                    .background(ColorProvider(
                        Color(config.common.backgroundColor).copy(alpha=(config.common.opacity))
                    )).withCornerRadius(),
                    contentAlignment = if (isLoading) Alignment.Center else Alignment.BottomStart
                ){
                    // The branch order matters: while loading, needRefresh is ignored even when it
                    // is set.
                    when {
                        isLoading -> CircularProgressIndicator()
                        needRefresh -> needRefreshOverlay()
                        else -> {
                            Column (modifier = GlanceModifier.fillMaxSize(),
                                verticalAlignment = Alignment.Bottom) {
                                // The day row takes all height left over by defaultWeight, so the
                                // week bar below keeps its natural height at the bottom. Each
                                // day's row also has defaultWeight, which gives every day an equal
                                // width.
                                Row(modifier = GlanceModifier.fillMaxSize().defaultWeight(),
                                    horizontalAlignment = Alignment.Start,
                                    verticalAlignment = Alignment.Top,
                                ) {
                                    (week?.days ?: emptyList()).forEachIndexed { index, day ->
                                        Row(modifier = GlanceModifier.defaultWeight()){
                                            // The whole cell opens the day, so taps outside the
                                            // header and entries still open it.
                                            Box(
                                                GlanceModifier
                                                    .fillMaxWidth()
                                                    .defaultWeight()
                                                    .clickable(
                                                        onClick = actionRunCallback<ViewDayAction>(
                                                            parameters = actionParametersOf(
                                                                dayMillisKey to day.dayMillis
                                                            )
                                                        )
                                                    )

                                            ) {
                                                DayColumn(day)
                                            }
                                            // Divider between day cells, not after the last one
                                            if(index >= 0 && index < ( week?.days ?: emptyList()).size-1)
                                                Spacer(modifier = GlanceModifier
                                                    .width(1.dp)
                                                    .fillMaxHeight()
                                                    .background(ColorProvider(R.color.divider)))
                                        }

                                    }
                                }
                                // The navigation bar appears only when the loaded data holds a
                                // week. If the week is null, the grid above is empty and no bar is
                                // drawn.
                                week?.let { CurrentWeek(it) }
                            }
                        }
                    }
                }


            }
        }
    }

    /**
     * In responsive mode, Glance composes the content once for each listed size, and the launcher
     * shows the one that best fits the widget's current bounds.
     */
    override val sizeMode = SizeMode.Responsive(
        setOf(smallSize, mediumSize, wideSize, largeSize)
    )
    companion object{
        val spacing =8
        // Sizes are given as width by height. Wide and large share the 260dp width and differ only
        // in height.
        val smallSize = DpSize(120.dp, 120.dp)
        val mediumSize = DpSize(184.dp, 184.dp)
        val wideSize = DpSize(260.dp, 200.dp)
        val largeSize = DpSize(260.dp, 280.dp)
    }

}
