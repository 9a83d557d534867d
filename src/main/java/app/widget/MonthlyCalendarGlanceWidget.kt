package app.widget

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceModifier
import androidx.glance.Image
import androidx.glance.ImageProvider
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
import androidx.glance.layout.padding
import androidx.glance.layout.size
import androidx.glance.layout.wrapContentHeight
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextAlign
import androidx.glance.text.TextStyle
import androidx.glance.unit.ColorProvider
import com.belvilio.bujo_homewidget.R
import com.belvilio.bujo_homewidget.glance.NextMonthAction
import com.belvilio.bujo_homewidget.glance.PreviousMonthAction
import com.belvilio.bujo_homewidget.glance.ViewMonthAction
import java.util.Date

@Composable
private fun CurrentMonth(month: MonthEntries){
    val widgetStyle = LocalWidgetStyle.current
    val textScale = widgetStyle.textScale
    val textColor = ColorProvider(Color(widgetStyle.textColor))
            Column {
            // A 1dp divider is drawn above the navigation row.
            Spacer(
                    modifier = GlanceModifier.fillMaxWidth().height(1.dp).background(ColorProvider(R.color.divider))
            )
            Row(
                    modifier = GlanceModifier.wrapContentHeight().fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // defaultWeight splits the width left over by the title equally between the two
                // arrow rows. This keeps the month name centred and makes each half a tap target.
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
 * Returns null only for a null input, which leaves DayCell treating no day as adjacent.
 */
fun parseMonthNumber(dayMillis: String?): Int? {
    if (dayMillis == null) return null
    val date = Date(dayMillis.toLong())
    // Date.month is zero-based, so one is added to get 1 to 12; a day in March gives 2, returned
    // as 3. The value follows the device's default time zone, and a non-numeric string makes
    // toLong throw.
    return date.month + 1
}

@Composable
private fun DayCell(day: DayEntries, month: Int?){
    val widgetStyle = LocalWidgetStyle.current
    val textScale = widgetStyle.textScale
    // Days belonging to the previous or next month are drawn dimmed
    val isAdjacentMonth = month != null && month != parseMonthNumber(day.dayMillis)
    val textColor = widgetStyle.textColor
    // Adjacent-month days keep the style colour at half alpha. When month is null, every day uses
    // the full colour.
    val dayInMonthColor = ColorProvider(
            if (isAdjacentMonth) Color(textColor).copy(alpha = 0.5f)
            else Color(textColor)
    )

                // Outside days draw an empty Box with none of the day's content.
                if(day.isOutside){
                    Box(){

                    }
                } else {
                    Column(
                            horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                            // Only today's cell gets the background image. Size and padding scale
                            // with the text, so a textScale of 1.5 gives a 36dp box with 6dp
                            // bottom padding.
                            Box(
                                    contentAlignment = Alignment.Center,
                                    modifier = (if(day.isToday) GlanceModifier.background(ImageProvider(R.drawable.today_background))
                                    else GlanceModifier
                                            )
                                            .size(24.dp * textScale)
                                            .padding(bottom = 4.dp * textScale)
                            )
                        {
                                Text(
                                day.dayInMonth,
                                style = TextStyle(
                                    color = dayTextColor(day, dayInMonthColor, isAdjacentMonth),
                                    fontSize = 16.sp * textScale,
                                ),
                                )
                        }
                        // The note image needs both a cover and the style option. The !! below
                        // relies on this null check.
                        if(day.cover != null && widgetStyle.showHandwritingNote){
                        drawingNoteImage(
                            day.cover!!,
                            textScale,
                            64.dp
                        )
                        }
                        with(day) { entryList(
                                entryStyle(),
                                dayName = "MonthlyCalendarGlanceWidget",
                                false,
                                textScale = textScale,
                                dayInMonthColor = dayInMonthColor
                        ) }
                    }
                }
}

@Composable
private fun WeekDayText(day: DayEntries){
    val widgetStyle = LocalWidgetStyle.current
                val textScale = widgetStyle.textScale
            val weekDayInWeekColor = ColorProvider(Color(widgetStyle.textColor))

                // Vertical padding scales with the text, so a textScale of 2 gives 32dp above and
                // below.
                Box(modifier = GlanceModifier.padding(vertical = 16.dp * textScale)) {
                    Text(
                            day.dayInWeek,
                            style = TextStyle(
                                    color = weekDayTextColor(day, weekDayInWeekColor),
                                    fontSize = 16.sp * textScale
                            )
                    )
                }
}

@Composable
private fun WeekHeader(month: MonthEntries) {
    Row(
            modifier = GlanceModifier.fillMaxWidth()
    ) {
        // Only the first seven days are read to label the weekdays. There must be at least seven,
        // or subList throws.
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
private suspend fun refreshWidget(context: Context, fetching: Boolean) {
    val widget = MonthlyCalendarGlanceWidget()
    val store = WidgetStateStore
    val state = store.load(context)
    // If nothing was saved yet, load returns null and null is passed on to save.
    store.save(context, state?.withFetching(fetching))
    // The redraw runs after save so the widgets render the new fetching flag.
    widget.updateAll(context)
}
