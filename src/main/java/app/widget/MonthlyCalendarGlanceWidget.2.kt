package app.widget

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.glance.GlanceComposable
import androidx.glance.GlanceId
import androidx.glance.GlanceModifier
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
import androidx.glance.layout.width
import androidx.glance.unit.ColorProvider
import com.belvilio.bujo_homewidget.R
import com.belvilio.bujo_homewidget.glance.ViewDayAction
import unnamed.HomeWidgetGlanceState
import unnamed.HomeWidgetGlanceStateDefinition

class MonthlyCalendarGlanceWidget : GlanceAppWidget() {

    @Composable
    @GlanceComposable
    private fun GlanceContent(context: Context, state: HomeWidgetGlanceState) {
        val commonConfig = MonthCalendarStore.loadConfig(context)
        val data = MonthCalendarStore.loadData(context)
        // Loading wins over every other state: no stored data, or a fetch still running.
        // isFetching is nullable, so only an explicit true counts.
        val isLoading = data == null || data.isFetching == true
        val needRefresh = data?.needRefresh ?: false
        // From here on, state means the stored month data, not the Glance state parameter it
        // shadows.
        val state = data?.data
        // The focused month number goes to every day cell, so each cell can be compared with that
        // month.
        val monthInNumber = parseMonthNumber(state?.focusedDayMillis)
        val month = state?.month
        val weekCount = state?.days?.size?.div(7)

        GlanceTheme {
            CompositionLocalProvider(
                LocalContext provides context,
                LocalWidgetStyle provides commonConfig.common
            ) {
                // This reads back the commonConfig.common value provided just above.
                val itemConfig = LocalWidgetStyle.current as WidgetCommonOptions
                // The configured opacity replaces whatever alpha backgroundColor carries.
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
                    // The order sets priority: a spinner while loading, then the refresh prompt,
                    // and only then the grid.
                    if (isLoading) {
                        CircularProgressIndicator()
                    } else if (needRefresh) {
                        Box(
                            GlanceModifier
                                .padding(24.dp)
                                .fillMaxSize(),
                            contentAlignment = Alignment.Center
                        ) {
                            NeedRefreshContent()
                        }
                    } else {
                        Column(
                            GlanceModifier
                                .fillMaxSize()
                        ) {
                            // Each grid row holds seven days, so 35 days give 5 rows and 42 give
                            // 6. Any days past the last multiple of seven are not drawn.
                            val rowCount = state!!.days.size / 7

                            // 1. Header: Week day names
                            renderWeekHeader(state)

                            // 2. Grid: Days of the month
                            for (i in 0 until rowCount) {
                                // defaultWeight splits the height left after the header and month
                                // text evenly between the week rows.
                                Row(
                                    GlanceModifier
                                        .fillMaxSize()
                                        .defaultWeight()
                                ) {
                                    // Days are stored row by row, so column j of week i is index i
                                    // * 7 + j. Row 2, column 3 is index 17.
                                    for (j in 0 until 7) {
                                        // The same weighted modifier gives each of the seven cells
                                        // an equal share of the row width.
                                        val longPressModifier = GlanceModifier.fillMaxSize().defaultWeight()

                                        Row(
                                            longPressModifier
                                        ) {
                                            // Tapping a cell runs ViewDayAction with that day's
                                            // millis under dayMillisKey.
                                            Column(
                                                longPressModifier.clickable(
                                                    actionRunCallback<ViewDayAction>(
                                                        actionParametersOf(
                                                            dayMillisKey to state.days[i * 7 + j].dayMillis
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

                                                    renderDayCell(day = state.days[i * 7 + j], month = monthInNumber)

                                                })
                                            // Vertical divider between columns, none after the last one
                                            if (j < 6) {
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
                            renderCurrentMonth(state)

                        }
                    }
                }
            }
        }

    }


    override suspend fun provideGlance(context: Context, id: GlanceId) {

        // provideContent recomposes whenever the widget state changes. The store is read again on
        // each pass.
        provideContent {
            val state =
                currentState<HomeWidgetGlanceState>()
            GlanceContent(context, state)
        }
    }


    override val stateDefinition = HomeWidgetGlanceStateDefinition()

    companion object {
        private val smallSize = DpSize(120.dp, 120.dp)
        private val mediumSize = DpSize(184.dp, 184.dp)
        private val largeSize = DpSize(260.dp, 200.dp)
        private val extraLargeSize = DpSize(260.dp, 280.dp)

        private const val cornerRadiusDp = 8
    }

    /**
     * In Responsive mode, Glance builds a layout for each listed size, and the launcher shows the
     * one that best fits the widget's current bounds.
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
