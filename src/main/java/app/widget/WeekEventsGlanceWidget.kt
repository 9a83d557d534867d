package app.widget

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceModifier
import androidx.glance.ImageProvider
import androidx.glance.action.ActionParameters
import androidx.glance.action.actionParametersOf
import androidx.glance.action.clickable
import androidx.glance.appwidget.action.actionRunCallback
import androidx.glance.appwidget.updateAll
import androidx.glance.background
import androidx.glance.layout.Alignment
import androidx.glance.layout.Box
import androidx.glance.layout.Column
import androidx.glance.layout.Row
import androidx.glance.layout.Spacer
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.height
import androidx.glance.layout.size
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

/**
 * These are the defaults when no provider is present. Because they are static, a new provided
 * value recomposes the whole subtree under it.
 */
val LocalWeekConfig = staticCompositionLocalOf { defaultWeekConfig() }
val LocalWidgetStyle = staticCompositionLocalOf{ defaultWidgetStyle() }
private fun defaultWeekConfig(): WeekEventsWidgetConfig = WeekEventsWidgetConfig()
private fun defaultWidgetStyle(): WidgetCommonOptions = WidgetCommonOptions()

/**
 * The actions read these key names, so the strings must match on both sides.
 */
val DaysKey = ActionParameters.Key<Int>("DaysKey")
val startDayMillisKey = ActionParameters.Key<Long>("StartDayMillisKey")
val endDayMillisKey = ActionParameters.Key<Long>("EndDayMillisKey")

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
            // Going back sends the week's first day and the configured day count. Going forward
            // instead sends the last day and the number of days actually in this week.
            Row(
                horizontalAlignment = Alignment.Start,
                verticalAlignment = Alignment.CenterVertically,
                content = WeekEventsComposables.instance.firstIconTextLambda,
                modifier = GlanceModifier.fillMaxWidth().defaultWeight().clickable(
                    onClick = actionRunCallback<PreviousWeekAction>(
                        actionParametersOf(
                            dayMillisKey to week.startDayMillis,
                            DaysKey to daysInWeek
                        )
                    )
                )
            )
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
                content = WeekEventsComposables.instance.secondIconTextLambda,
                modifier = GlanceModifier.fillMaxWidth().defaultWeight().clickable(
                    onClick = actionRunCallback<NextWeekAction>(
                        actionParametersOf(
                            dayMillisKey to week.endDayMillis,
                            DaysKey to week.days.size
                        )
                    )
                ),
            )
        }
    }
}

@Composable
private fun DayHeader(dayEntries: DayEntries) {
    // The column, the weekday text and the date box all run the same ViewDayAction, so any tap in
    // the header opens this day.
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = GlanceModifier.wrapContentSize().clickable(
            onClick = actionRunCallback<ViewDayAction>(
                actionParametersOf(dayMillisKey to dayEntries.dayMillis)
            )
        )
    ) {
        // The today background is the first modifier, so it fills the whole scaled box, for
        // example 50dp when scale is 1.25.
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
 * Today takes precedence over weekend. A weekend day gets the weekend colour only when inWeek is
 * false, so with the default true it uses the weekday colour. A null flag never matches "== true"
 * and falls through.
 */
@Composable
fun dayInMonthColor(dayEntries: DayEntries, fallback: ColorProvider, inWeek: Boolean? = true): ColorProvider = when {
    dayEntries.isToday == true -> AppColors.instance.colors().today
    dayEntries.isWeekend == true ->
        if (inWeek == false) AppColors.instance.colors().weekend else
            AppColors.instance.colors().weekday
    else -> fallback
}

@Composable
fun dayInWeekColor(dayEntries: DayEntries, fallback: ColorProvider): ColorProvider = when {
    // Unlike dayInMonthColor, today gets no colour of its own here, so only the weekend check
    // applies.
    dayEntries.isWeekend == true -> AppColors.instance.colors().weekend
    else -> fallback
}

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
            // The cover keeps a fixed 64dp and is not multiplied by the text scale.
            drawingNoteImage(dayEntries.cover, scale, 64.dp)
        entryList(dayEntries = dayEntries, dimensionsLocal, "WeekEventsGlanceWidget", false, scale = scale, textColor = textColor)
    }
}

suspend fun refreshWidgets(context: Context, isFetching: Boolean) {
    // reload data
    updateWidgetData(context, isFetching)
}

/**
 * The saved data is rewritten with the new isFetching flag before updateAll, so every re-rendered
 * WeekEventsWidget reads the updated flag. If loadData returns null, null is passed on to saveData
 * unchanged.
 */
private suspend fun updateWidgetData(context: Context, isFetching: Boolean) {
    val weekEventsWidget = WeekEventsWidget()
    WeekEventsStore.instance.saveData(
        context, WeekEventsStore.instance.loadData(context)?.copy(isFetching = isFetching)
    )
    weekEventsWidget.updateAll(context)

}
/**
 * A full refresh always marks the data as fetching.
 */
suspend fun refreshAllWidgets(context: Context) {
    updateWidgetData(context, true)
}
