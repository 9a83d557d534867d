package app.widget

import android.appwidget.AppWidgetManager
import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.glance.GlanceId
import androidx.glance.GlanceModifier
import androidx.glance.LocalContext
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
import androidx.glance.layout.fillMaxSize
import androidx.glance.unit.ColorProvider
import es.antonborri.home_widget.HomeWidgetGlanceState
import es.antonborri.home_widget.HomeWidgetGlanceStateDefinition

class NotepadGlanceWidget : GlanceAppWidget() {

    companion object {
        val smallSize = DpSize(120.dp, 120.dp)
        val mediumSize = DpSize(184.dp, 184.dp)
        val largeSize = DpSize(260.dp, 200.dp)
        val wideSize = DpSize(260.dp, 280.dp)
    }

    /**
     * Glance lays out the content once for each listed size, and the launcher shows the version
     * that fits best.
     */
    override val sizeMode = SizeMode.Responsive(setOf(smallSize, mediumSize, largeSize, wideSize))

    @Composable
    fun GlanceContent(context: Context, state: HomeWidgetGlanceState, id: String) {
        val config = NotepadWidgetStore.loadConfig(context, id)
        val data = NotepadWidgetStore.loadData(context, id)
        val isEmpty = data == null
        // A missing record counts as loading, so the spinner shows until data has been stored for
        // this widget.
        val isLoading = data?.isFetching == true || isEmpty
        val needRefresh = data?.needRefresh == true

        val page = data?.data
        val frame = data?.frame


        GlanceTheme {
            CompositionLocalProvider(
                LocalContext provides context,
                LocalNotepadWidgetStyle provides config,
                LocalNotepadCommonOptions provides config.common
            ) {
                Box(modifier = GlanceModifier
                    .fillMaxSize()
                    .appWidgetBackground()
                    .background(ColorProvider(Color(LocalNotepadCommonOptions.current.backgroundColor).copy(alpha = config.common.opacity)))
                    .cornerRadius(8.dp),
                    contentAlignment = Alignment.Center)
                {
                    // Loading is checked before the missing page, so the refresh overlay only
                    // appears once a record exists without a page.
                    if (isLoading)
                        CircularProgressIndicator()
                    else if (page == null)
                        needRefreshOverlay()
                    else {
                        // Falls back to 5 when no frame is set.
                        val padding = frame?.padding ?: 5

                        Box(GlanceModifier.fillMaxSize()) {
                            NotepadContent(page, padding)
                            // The frame is drawn after the page in the same Box, so its patches
                            // sit on top of the content. It is skipped when the frame has no
                            // patches.
                            if (frame != null && !frame.patches.isNullOrEmpty())
                                NinePatchWidget(frame, context)
                        }
                    }
                }
            }
        }
    }

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        val widgetId = extractAppWidgetId(id.toString())
        // Widgets without a valid app widget id get no content
        if (widgetId!!.toInt() == AppWidgetManager.INVALID_APPWIDGET_ID) {
            return
        }
        provideContent {
            val state = currentState<HomeWidgetGlanceState>()
            GlanceContent(context, state, widgetId)
        }
    }

    override val stateDefinition = HomeWidgetGlanceStateDefinition()
}
