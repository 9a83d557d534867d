/*
 * Renders a home-screen notepad widget with Glance. provideGlance takes the numeric app widget id
 * from the GlanceId's string form and passes it to GlanceContent. GlanceContent uses that id to
 * load config and data from NotepadWidgetStore and shows a progress indicator, a refresh overlay,
 * or the page image with an optional nine-patch frame on top. stampWidgetTimestamps and
 * refreshNotepadWidgets go through every NotepadGlanceWidget instance and write the current time
 * into its HomeWidgetGlanceState preferences; the refresh path also flags stored data as fetching.
 * Both then call updateAll so every instance recomposes. The two composition locals carry the
 * loaded config and its common options down to child composables.
 */
package app.widget

import android.appwidget.AppWidgetManager
import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.edit
import androidx.glance.GlanceId
import androidx.glance.GlanceModifier
import androidx.glance.Image
import androidx.glance.LocalContext
import androidx.glance.action.ActionParameters
import androidx.glance.action.actionParametersOf
import androidx.glance.action.clickable
import androidx.glance.appwidget.CircularProgressIndicator
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.SizeMode
import androidx.glance.appwidget.action.actionRunCallback
import androidx.glance.appwidget.appWidgetBackground
import androidx.glance.appwidget.cornerRadius
import androidx.glance.appwidget.provideContent
import androidx.glance.appwidget.state.updateAppWidgetState
import androidx.glance.appwidget.updateAll
import androidx.glance.background
import androidx.glance.currentState
import androidx.glance.layout.Alignment
import androidx.glance.layout.Box
import androidx.glance.layout.Column
import androidx.glance.layout.ContentScale
import androidx.glance.layout.Row
import androidx.glance.layout.Spacer
import androidx.glance.layout.fillMaxHeight
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.padding
import androidx.glance.layout.size
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextAlign
import androidx.glance.text.TextStyle
import androidx.glance.unit.ColorProvider
import com.belvilio.bujo_homewidget.glance.RefreshNotepadAction
import com.belvilio.bujo_homewidget.glance.ViewNotepadAction
import es.antonborri.home_widget.HomeWidgetGlanceState
import es.antonborri.home_widget.HomeWidgetGlanceStateDefinition

/**
 * Child composables of GlanceContent read the loaded config from here; outside a provider they get
 * a default-constructed NotepadWidgetConfig.
 */
internal val LocalNotepadWidgetStyle: ProvidableCompositionLocal<NotepadWidgetConfig> = staticCompositionLocalOf { getDefaultNotepadWidgetStyle() }

/**
 * Holds the loaded config's common options; GlanceContent reads backgroundColor from it inside the
 * provider.
 */
internal val LocalNotepadCommonOptions: ProvidableCompositionLocal<WidgetCommonOptions> = staticCompositionLocalOf { getDefaultNotepadCommonOptions() }

/**
 * NotepadContent sets this key to the tapped note's id when it starts ViewNotepadAction.
 */
internal val clickedNotepadIdKey = ActionParameters.Key<String>("clickedNotepadIdKey")

/**
 * Draws one frame piece as an image and emits nothing when the patch or its content is null. The
 * patch's size and side paddings are appended after the caller's modifier, so sizePx 160 at
 * density 2.0 adds size(80.dp).
 */
@Composable
internal fun FramePatch(
    context: Context,
    patch: ImagePatch?,
    modifier: GlanceModifier,
    contentScale: ContentScale = ContentScale.Crop
) {
    // Pixel size and side paddings of the patch are converted to dp; paddings only apply when positive
    val patchModifier = patch?.let {
        // A null, zero or negative size leaves the caller's modifier as it is.
        var sized = it.sizePx?.let { size ->
            if (size > 0)
                modifier.size(pxToDp(size, context).dp)
            else
                modifier
        } ?: modifier
        // A missing padding on either side counts as 0.dp.
        val start = it.paddingStartPx?.let { px -> pxToDp(px, context).dp } ?: 0.dp
        val end = it.paddingEndPx?.let { px -> pxToDp(px, context).dp } ?: 0.dp
        if (start > 0.dp || end > 0.dp) {
            sized = sized.padding(start = start, end = end)
        }
        sized
    } ?: modifier

    // A patch that has size or padding but no content draws nothing, and the modifier built above
    // goes unused.
    patch?.content?.let { asset: ImageContent ->
        Image(
            provider = loadImageProvider(uri = asset.uri),
            contentDescription = null,
            modifier = patchModifier,
            contentScale = contentScale
        )
    }
}

/**
 * Fallback for LocalNotepadCommonOptions when no provider is present.
 */
private fun getDefaultNotepadCommonOptions(): WidgetCommonOptions {
    return WidgetCommonOptions()
}

/**
 * Fallback for LocalNotepadWidgetStyle when no provider is present.
 */
private fun getDefaultNotepadWidgetStyle(): NotepadWidgetConfig {
    return NotepadWidgetConfig()
}

/**
 * Builds a frame out of up to eight pieces looked up by position name, in three rows. Corner
 * pieces are fixed at 80.dp, top and bottom edges stretch across the width left between the
 * corners, and side pieces sit around an empty weighted middle. Positions with other names are
 * ignored.
 */
@Composable
internal fun NinePatchWidget(frame: NotepadWidgetFrame?, context: Context) {
    // associateBy keeps the last patch when two patches share a position. A null frame or patch
    // list becomes an empty map, and nothing is drawn.
    val patchMap = frame?.patches?.associateBy { it.position } ?: emptyMap()
    if (patchMap.isEmpty()) return

    val fillTopLeft = patchMap["fill_top_left"]
    val fillTopRight = patchMap["fill_top_right"]
    val fillBottomLeft = patchMap["fill_bottom_left"]
    val fillBottomRight = patchMap["fill_bottom_right"]

    val scaleTop = patchMap["scale_top"]
    val scaleMiddleLeft = patchMap["scale_middle_left"]
    val scaleMiddleRight = patchMap["scale_middle_right"]
    val scaleBottom = patchMap["scale_bottom"]

    Box(
        modifier = GlanceModifier
            .fillMaxSize()
    ) {
        Column(
            modifier = GlanceModifier
                .fillMaxWidth()
                .padding(1.dp)
        ) {
            // Top band: the two top corners with the top edge stretched between them.
            Row(
                modifier = GlanceModifier
                    .size(80.dp)
                    .fillMaxWidth()
            ) {
                FramePatch(
                    context,
                    fillTopLeft,
                    GlanceModifier
                        .size(80.dp)
                        .fillMaxHeight()
                        .padding(start = 5.dp)
                )
                // defaultWeight gives the edge the width that remains after both corners.
                // FillBounds stretches the image to that box without keeping its aspect ratio.
                FramePatch(
                    context,
                    scaleTop,
                    GlanceModifier
                        .fillMaxWidth()
                        .defaultWeight(), ContentScale.FillBounds
                )
                FramePatch(
                    context,
                    fillTopRight,
                    GlanceModifier
                        .size(80.dp)
                        .fillMaxHeight()
                        .padding(top = 5.dp)
                )
            }
            // defaultWeight gives this band the height left between the top and bottom bands, so
            // the side pieces grow with the widget.
            Row(
                modifier = GlanceModifier
                    .size(80.dp)
                    .fillMaxHeight()
                    .defaultWeight()
                    .fillMaxWidth(),
            ) {
                FramePatch(
                    context,
                    scaleMiddleLeft,
                    GlanceModifier
                        .size(80.dp)
                        .fillMaxHeight()
                        .padding(end = 20.dp), ContentScale.FillBounds
                )
                // The empty weighted spacer pushes the side pieces to the edges and leaves the
                // middle open, so the notepad content drawn beneath it stays visible.
                Spacer(
                    GlanceModifier
                        .size(80.dp)
                        .fillMaxHeight()
                        .fillMaxWidth()
                        .defaultWeight()
                )
                FramePatch(
                    context,
                    scaleMiddleRight,
                    GlanceModifier
                        .size(80.dp).fillMaxHeight(), ContentScale.FillBounds
                )
            }
            // Bottom band, laid out like the top band: two fixed corners with a stretched edge
            // between them.
            Row(
                modifier = GlanceModifier
                    .size(80.dp)
                    .fillMaxWidth()
            ) {
                FramePatch(
                    context,
                    fillBottomLeft,
                    GlanceModifier
                        .size(80.dp)
                        .fillMaxHeight()
                        .padding(start = 8.dp)
                )
                FramePatch(
                    context,
                    scaleBottom,
                    GlanceModifier
                        .fillMaxWidth()
                        .defaultWeight(), ContentScale.FillBounds
                )
                FramePatch(
                    context, fillBottomRight,
                    GlanceModifier
                        .size(80.dp)
                        .fillMaxHeight()
                )
            }
        }
    }
}

/**
 * Shows the page title above its content image, inset by the frame padding. Tapping the title runs
 * RefreshNotepadAction with no parameters. Tapping the content area runs ViewNotepadAction with
 * the note's id under clickedNotepadIdKey.
 */
@Composable
internal fun NotepadContent(note: Notepad, padding: Int) {
    Column(
        modifier = GlanceModifier
            .fillMaxSize()
            .padding(padding.dp)
    ) {
        // A note with a null title shows "Untitled".
        val title = note.title ?: "Untitled"

        val titleStyle = TextStyle(
            color = ColorProvider(Color.Black),
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center,
        )

        Text(
            text = title,
            modifier = GlanceModifier
                .fillMaxWidth()
                .padding(8.dp)
                .clickable(
                    actionRunCallback<RefreshNotepadAction>(actionParametersOf())
                ),
            style = titleStyle
        )

        Box(
            modifier = GlanceModifier
                .clickable(
                    actionRunCallback<ViewNotepadAction>(
                        actionParametersOf(clickedNotepadIdKey to note.id)
                    )
                )
        ) {
            // ContentScale.Fit keeps the whole image visible inside the padded area. Without
            // content, an empty full-size box takes the image's place inside the clickable box.
            note.content?.let { asset ->
                Image(
                    provider = loadImageProvider(asset.uri),
                    contentDescription = "Notepad content",
                    modifier = GlanceModifier
                        .fillMaxSize()
                        .padding(start = 8.dp, end = 8.dp, bottom = 10.dp),
                    contentScale = ContentScale.Fit
                )
            } ?: run { Box(modifier = GlanceModifier.fillMaxSize(), contentAlignment = Alignment.Center) {} }
        }
    }
}

/**
 * Returns the first run of digits that follows "appWidgetId=", or null when there is none. For
 * example, "AppWidgetId(appWidgetId=42)" gives "42". The word boundaries require the name and the
 * digits to stand apart from other letters or digits.
 */
internal fun extractAppWidgetId(text: String): String? {
    val regex = Regex("""\bappWidgetId=(\d+)\b""")
    val match = regex.find(text)
    return match?.groupValues?.get(1)
}

/**
 * Divides by the screen density, so 300px at density 3.0 gives 100f. Callers turn the plain Float
 * into dp.
 */
internal fun pxToDp(px: Float, context: Context): Float {
    val density = context.resources.displayMetrics.density
    return px / density
}

/**
 * Writes a fresh timestamp into each widget's HomeWidgetGlanceState preferences and
 * forces a compose of all widget instances. Marked suspend because
 * GlanceAppWidget.updateAll and updateAppWidgetState are suspend functions.
 */
suspend fun stampWidgetTimestamps(context: Context) {
    // updateAll on this fresh instance recomposes every placed instance of the class, not just
    // this object.
    val widget = NotepadGlanceWidget()
    val manager = GlanceAppWidgetManager(context)
    val glanceIds = manager.getGlanceIds(NotepadGlanceWidget::class.java)

    // Every instance gets its own timestamp before any recomposition starts, so each compose reads
    // the new value.
    glanceIds.forEach { id ->
        updateAppWidgetState(context, HomeWidgetGlanceStateDefinition(), id) { state ->
            val prefs = state.preferences
            prefs.edit {
                // The value is the current epoch time in milliseconds, written under the same key
                // that refreshNotepadWidgets uses.
                putLong("notepadWidgetLastUpdated", System.currentTimeMillis())
            }
            // The returned state wraps the edited preferences, and updateAppWidgetState stores it
            // for this GlanceId.
            HomeWidgetGlanceState(prefs)
        }
    }
    // now, each widget will be composed and will find data timestamped now()
    widget.updateAll(context)
}

/**
 * Marks the stored notepad data of the widget as fetching, stamps the update time
 * in each widget's preferences and recomposes all widget instances.
 */
private suspend fun refreshNotepadWidgets(
    context: Context,
    isRefreshing: Boolean
) {
    val widget = NotepadGlanceWidget()
    val manager = GlanceAppWidgetManager(context)
    val glanceIds = manager.getGlanceIds(NotepadGlanceWidget::class.java)
    glanceIds.forEach { id ->
        updateAppWidgetState(context, HomeWidgetGlanceStateDefinition(), id) { state ->
            val prefs = state.preferences
            // Takes the digits after "appWidgetId=" in the string form of this widget's id. When no
            // match is found, the store key becomes the text "null".
            val appWidgetId = extractAppWidgetId(id.toString()).toString()
            // withFetching(true) makes GlanceContent treat this instance as loading and show the
            // progress indicator until stored data with isFetching false replaces it. The store
            // key is the same id string that provideGlance passes to GlanceContent.
            val data = NotepadWidgetStore.loadData(context, appWidgetId)?.withFetching(true)
            NotepadWidgetStore.saveData(context, data, appWidgetId)
            prefs.edit {
                putLong("notepadWidgetLastUpdated", System.currentTimeMillis())
            }
            HomeWidgetGlanceState(prefs)
        }
    }
    // Runs only after every instance's data and state have been written, so each recomposition
    // sees the fetching flag.
    widget.updateAll(context)
}

/**
 * Public entry point: flags every widget instance as fetching, stamps it, and recomposes it.
 */
suspend fun refreshAllNotepadWidgets(context: Context) {
    refreshNotepadWidgets(context, true)
}

/**
 * Glance widget that the functions above refresh. Its responsive sizes and state definition decide
 * how each instance is composed and where its state is stored.
 */
class NotepadGlanceWidget : GlanceAppWidget() {

    companion object {
        val smallSize = DpSize(120.dp, 120.dp)
        val mediumSize = DpSize(184.dp, 184.dp)
        val largeSize = DpSize(260.dp, 200.dp)
        val wideSize = DpSize(260.dp, 280.dp)
    }

    /**
     * In Responsive mode, Glance composes the content once for each of these four sizes and the
     * host shows the one that fits the widget's current bounds.
     */
    override val sizeMode = SizeMode.Responsive(setOf(smallSize, mediumSize, largeSize, wideSize))

    /**
     * Picks one of three views. Missing data or data that is fetching shows a spinner. Data
     * without a page shows the refresh overlay. Otherwise the page is drawn with its frame over
     * it.
     */
    @Composable
    fun GlanceContent(context: Context, state: HomeWidgetGlanceState, id: String) {
        val config = NotepadWidgetStore.loadConfig(context, id)
        val data = NotepadWidgetStore.loadData(context, id)
        val isEmpty = data == null
        // Missing data counts as loading, so when nothing is stored for the id (data null, isEmpty
        // true) the spinner is shown rather than the overlay.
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
                // The background uses the common backgroundColor with its alpha replaced by
                // common.opacity; for example, 0.5 draws it half transparent.
                Box(modifier = GlanceModifier
                    .fillMaxSize()
                    .appWidgetBackground()
                    .background(ColorProvider(Color(LocalNotepadCommonOptions.current.backgroundColor).copy(alpha = config.common.opacity)))
                    .cornerRadius(8.dp),
                    contentAlignment = Alignment.Center)
                {
                    if (isLoading)
                        CircularProgressIndicator()
                    else if (page == null)
                        needRefreshOverlay()
                    else {
                        // When there is no frame, the content is inset by 5dp.
                        val padding = frame?.padding ?: 5

                        // The frame is composed after the content inside the same Box, so its
                        // pieces are drawn on top of the page.
                        Box(GlanceModifier.fillMaxSize()) {
                            NotepadContent(page, padding)
                            if (frame != null && !frame.patches.isNullOrEmpty())
                                // NinePatchWidget is skipped when the frame is null or its patch
                                // list is null or empty.
                                NinePatchWidget(frame, context)
                        }
                    }
                }
            }
        }
    }

    /**
     * The extracted id string doubles as the NotepadWidgetStore key, matching the key that
     * refreshNotepadWidgets derives from the same GlanceId.
     */
    override suspend fun provideGlance(context: Context, id: GlanceId) {
        val widgetId = extractAppWidgetId(id.toString())
        // Widgets without a valid app widget id get no content
        if (widgetId!!.toInt() == AppWidgetManager.INVALID_APPWIDGET_ID) {
            return
        }
        provideContent {
            // Reading currentState links the composition to this instance's HomeWidgetGlanceState,
            // which the refresh functions rewrite before they call updateAll.
            val state = currentState<HomeWidgetGlanceState>()
            GlanceContent(context, state, widgetId)
        }
    }

    /**
     * This is the same definition the refresh functions pass to updateAppWidgetState, so the
     * widget reads the preferences that they write.
     */
    override val stateDefinition = HomeWidgetGlanceStateDefinition()
}
