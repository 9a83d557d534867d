package app.widget

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.glance.GlanceId
import androidx.glance.GlanceModifier
import androidx.glance.currentState
import androidx.glance.action.actionParametersOf
import androidx.glance.action.clickable
import androidx.glance.appwidget.CircularProgressIndicator
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.SizeMode
import androidx.glance.appwidget.action.actionRunCallback
import androidx.glance.appwidget.appWidgetBackground
import androidx.glance.appwidget.provideContent
import androidx.glance.background
import androidx.glance.layout.Alignment
import androidx.glance.layout.Box
import androidx.glance.layout.Column
import androidx.glance.layout.Row
import androidx.glance.layout.Spacer
import androidx.glance.layout.fillMaxHeight
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.width
import androidx.glance.unit.ColorProvider
import com.belvilio.bujo_homewidget.R
import com.belvilio.bujo_homewidget.glance.ViewDayAction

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
        val store = WeekEventsStore
        // Config and data are reloaded from the store on every composition, not cached in the
        // widget.
        val config = store.loadConfig(context)
        val data = store.loadData(context)
        val isFetching = data?.isFetching == true
        // A missing payload counts as loading, so the spinner stays until the store returns data.
        val isLoading = data == null || isFetching
        val needRefresh = data?.needRefresh ?: false
        val week = data?.data
        week?.week
        week?.days?.size
        GlanceTheme {
            CompositionLocalProvider(
                LocalWeekConfig provides config,
                LocalWidgetStyle provides config.common
            ) {
                // The background takes its alpha from backgroundAlpha, which replaces any alpha
                // held in backgroundColor. The spinner is centred, while real content is anchored
                // bottom-start.
                Box(GlanceModifier.fillMaxSize()
                    .appWidgetBackground()
                    .background(ColorProvider(
                        Color(config.common.backgroundColor).copy(alpha=(config.common.backgroundAlpha))
                    )).withCornerRadius(),
                    contentAlignment = if (isLoading) Alignment.Center else Alignment.BottomStart
                ){
                    // Order matters: a null or fetching payload shows the spinner even when
                    // needRefresh is set, and the refresh overlay hides the day grid.
                    when {
                        isLoading -> CircularProgressIndicator()
                        needRefresh -> needRefreshOverlay()
                        else -> {
                            Column (modifier = GlanceModifier.fillMaxSize(),
                                verticalAlignment = Alignment.Bottom) {
                                // The day row takes all height left over, which pushes the
                                // current-week content to the bottom of the column.
                                Row(modifier = GlanceModifier.fillMaxSize().defaultWeight(),
                                    horizontalAlignment = Alignment.Start,
                                    verticalAlignment = Alignment.Top,
                                ) {
                                    (week?.days ?: emptyList()).forEachIndexed { index, day ->
                                        Row(modifier = GlanceModifier.defaultWeight()){
                                            // Each day cell runs ViewDayAction with that day's
                                            // millis under dayMillisKey, so a tap opens the
                                            // matching day.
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
                                                dayColumnContent(day)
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
                                // The week summary is shown only when data is present. An empty
                                // payload still draws an empty row above it.
                                week?.let { currentWeekContent(it) }
                            }
                        }
                    }
                }


            }
        }
    }

    /**
     * Glance composes the content once for each listed size and shows the closest fit, so the same
     * layout must work from 120x120 dp up to 260x280 dp.
     */
    override val sizeMode = SizeMode.Responsive(
        setOf(smallSize, mediumSize, wideSize, largeSize)
    )
    companion object{
        val spacing =8
        val smallSize = DpSize(120.dp, 120.dp)
        val mediumSize = DpSize(184.dp, 184.dp)
        val wideSize = DpSize(260.dp, 200.dp)
        val largeSize = DpSize(260.dp, 280.dp)
    }

}
