/*
 * Builds the configuration screen for the month-calendar widget: a live preview of a sample month
 * above a panel of common settings. ConfigWidget keeps the edited WidgetCommonOptions in one
 * remembered state. The settings panel writes to that state, each write recomposes the preview,
 * and only the done action hands a copy of the config with the new options back to the caller. The
 * preview is drawn by ThisMonth as a weekday header plus a fixed four-week grid of DayCell
 * entries, with weekend columns tinted through dayInWeekColor.
 */
package app.widget

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.belvilio.bujo_homewidget.R

/**
 * Public entry point; it only forwards to the private ConfigWidget.
 */
@Composable
fun renderConfigWidget(
    config: MonthCalendarWidgetConfig,
    onActionSelected: (MonthCalendarWidgetConfig) -> Unit
) = ConfigWidget(config, onActionSelected)

@Composable
private fun ConfigWidget(
    config: MonthCalendarWidgetConfig,
    onActionSelected: (MonthCalendarWidgetConfig) -> Unit
) {

    // Remembered without a key, so config.common is read only on first composition; a different
    // config passed in on a later recomposition does not reset edits in progress.
    val themeCurrent = remember { mutableStateOf(config.common) }

    // onDone copies config, so every field except common is returned unchanged. The preview's
    // corner radius scales with textScale, so 8dp at 1.0 becomes 12dp at 1.5.
    WidgetSettingsScaffold(
        onDone = { onActionSelected(config.copy(common = themeCurrent.value)) },
        previewContent = {
            Surface(
                modifier = Modifier
                    .padding(16.dp)
                    .fillMaxWidth(),
                shape = RoundedCornerShape(8.dp * themeCurrent.value.textScale),
                color = Color.White.copy(alpha = themeCurrent.value.opacity)
            ) {
                // Reading themeCurrent.value here subscribes the preview to the state, so every
                // settings change redraws the sample month with the new options.
                renderThisMonth(themeCurrent.value)
            }
        },
        settings = {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(24.dp)
                    .verticalScroll(rememberScrollState())
            ) {
                // Each options object the panel emits replaces the state value as a whole, and
                // that assignment is what recomposes the preview.
                WidgetCommonSettings(
                    themeCurrent.value
                ) { themeCurrent.value = it }

            }
        }
    )


}

@Composable
private fun renderThisMonth(
    theme: WidgetCommonOptions
) = ThisMonth(
    theme
)

@Composable
private fun WeekHeader(theme: WidgetCommonOptions) {
    val scale = theme.textScale
    val textColor = theme.textColor
    // Labels run Monday to Sunday, so indices 5 and 6 are the weekend columns tested below.
    val days = listOf(
        R.string.monday,
        R.string.tuesday,
        R.string.wednesday,
        R.string.thursday,
        R.string.friday,
        R.string.saturday,
        R.string.sunday
    )
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        for (i in 0..6) {
            // Each label sits in a weight(1f) cell, giving seven equal columns that line up with
            // the weighted day cells in ThisMonth.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .padding(vertical = 8.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    text = stringResource(days[i]),
                    color = dayInWeekColor(i == 5 || i == 6, Color(textColor)),
                    fontSize = 16.sp * scale
                )
            }
        }
    }
}

@Composable
private fun ThisMonth(
    theme: WidgetCommonOptions
) {
    // Background alpha comes from opacity, on top of the preview Surface's white fill, which uses
    // the same opacity.
    Column(
        modifier = Modifier.background(
            Color(theme.backgroundColor).copy(alpha = theme.opacity)
        ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        WeekHeader(theme)
        // Always four weeks of seven, so the preview shows days 1 to 28 whatever the real month
        // is.
        for (i in 0..3) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                for (j in 0..6) {
                    // day is 1-based: row 2, column 3 gives 2*7+3+1 = 18. Only the very first
                    // cell, day 1, is marked as the current day.
                    val day = i * 7 + j + 1
                    val isCurrentDay = i * 7 + j == 0
                    // the sixth and seventh day of each week are the weekend
                    val isWeekend = day % 7 == 0 || day % 7 == 6
                    val endOfWeek = j == 6

                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .weight(1f),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            // Top line
                            Spacer(
                                modifier = Modifier
                                    .height(0.5.dp)
                                    .fillMaxWidth()
                                    .background(colorResource(R.color.grid_line))
                            )
                            DayCell(
                                theme = theme,
                                day = day,
                                isCurrentDay = isCurrentDay,
                                isWeekend = isWeekend
                            )
                        }

                        // The last column skips the divider, so six vertical lines separate the
                        // seven cells of a week.
                        if (!endOfWeek) {
                            // Vertical line (only if not the last item in the week row)
                            Spacer(
                                modifier = Modifier
                                    .width(0.5.dp)
                                    .fillMaxWidth()
                                    .background(colorResource(R.color.grid_line))
                            )
                        }
                    }

                }
            }
        }
    }
}

/**
 * The preview's weekday colour: the widget's weekend colour on weekends, else the fallback.
 */
@Composable
fun dayInWeekColor(isWeekend: Boolean, fallback: Color): Color =
    if (isWeekend) AppColors.colors().weekend.getColor(LocalContext.current) else fallback

@Composable
private fun DayCell(theme: WidgetCommonOptions, day: Int, isCurrentDay: Boolean, isWeekend: Boolean) {
    val scale = theme.textScale
    // The highlight is added before size, so the yellow fills the whole sized box, including its
    // bottom padding.
    var modifier: Modifier = Modifier
    if (isCurrentDay) {
        modifier = modifier.background(Color.Yellow)
    }
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        // Size and padding scale with textScale, so 24dp and 4dp become 36dp and 6dp at 1.5.
        Box(
            modifier = modifier
                .size(24.dp * scale)
                .padding(bottom = 4.dp * scale),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = day.toString(),
                style = TextStyle(
                    color = dayInWeekColor(isWeekend, Color(theme.textColor)),
                    fontSize = 16.sp * scale // Scale text size
                )
            )
        }
        // Even days pass true as the last argument and odd days pass false, so neighbouring
        // preview cells differ in that flag.
        DayListing(theme, 1, defaultStyle, null, day % 2 == 0)
    }
}
