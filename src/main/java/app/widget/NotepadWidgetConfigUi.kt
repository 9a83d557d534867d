/*
 * Builds the Compose screen that configures a notepad home-screen widget. It shows a live preview,
 * background opacity and color controls, and a button that reopens the app on the set-pin-notepad
 * route. ConfigWidget keeps the title, frame id, frame preview and common options in Compose
 * state. It starts two loops on a shared coroutine scope that reread the widget store every three
 * seconds and push a newly pinned title or frame into that state. Option edits go into the state
 * and recompose the preview and controls, and Done cancels the loops and hands a copied config to
 * the caller.
 */
package app.widget

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.belvilio.bujo_homewidget.R
import java.util.Objects
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Icon button plus the pinned title in gray; the button opens the pin route for this widget id
 * rather than changing anything locally, and the polling loops in ConfigWidget pick up the result
 * later.
 */
@Composable
fun SelectNotepadButton(context: Context, notepadTitle: String, appWidgetId: String)
    = Column(
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start
) {
    Box(contentAlignment = Alignment.TopStart) {
        Button(
            onClick = {
                sendSetPinNotepadIntentAgain(context, appWidgetId)
            },
            modifier = Modifier.padding(6.dp),
            content = { weekIcon() }
        )
    }
    Text(
        text = "Pinned Notepad: $notepadTitle",
        modifier = Modifier.padding(6.dp),
        color = Color.Gray,
        fontSize = 16.sp,
        textAlign = TextAlign.Center
    )
}
/**
 * Builds a route string and hands it to WidgetLauncher; for example, id "42" gives
 * "set-pin-notepad?appWidgetId=42". The id is inserted as given, with no URL encoding.
 */
private fun sendSetPinNotepadIntentAgain(context: Context, appWidgetId: String)
= WidgetLauncher.launchNotepadWidget(context, "set-pin-notepad" + "?appWidgetId=${appWidgetId}")

/**
 * Produces exactly the same route as sendSetPinNotepadIntentAgain; this is the one wired to the
 * frame button, so that button also opens the set-pin-notepad route.
 */
private fun sendSetPinNotepadIntent(context: Context, appWidgetId: String)
= WidgetLauncher.launchNotepadWidget(context, "set-pin-notepad" + "?appWidgetId=${appWidgetId}")

/**
 * The config argument only seeds the states on first composition, and onConfirm receives a copy of
 * it with the edited fields replaced.
 */
@Composable
internal fun ConfigWidget(
    context: Context,
    config: NotepadWidgetConfig,
    appWidgetId: String,
    onConfirm: (NotepadWidgetConfig) -> Unit
) {
    // Title and frame id go through rememberSaveable, while preview and options use plain
    // remember, so only the first two can outlast activity recreation.
    val titleState = rememberSaveable { createTitleState(config) }
    val frameIdState = rememberSaveable { createFrameState(config) }
    val framePreviewState = remember {
        mutableStateOf(config.framePreview)
    }
    val optionsState = remember { mutableStateOf(config.common) }
    // Shared by both polling loops and by commitSettings, so cancelling it on commit also stops
    // the loops.
    val scope = rememberCoroutineScope()

    // Keyed on Unit, so this runs once per entry into composition. Both poll functions return
    // right after launching on scope, so the loops live in scope, not in this effect, and run
    // until scope is cancelled or the composable leaves.
    LaunchedEffect(Unit) {
        pollTitleState(
            context,
            titleState,
            appWidgetId,
            scope
        )
        pollSettingsState(
            context,
            frameIdState,
            framePreviewState,
            appWidgetId,
            scope
        )
    }

    // Reading these values here makes ConfigWidget recompose when a loop writes new values, so the
    // onCommit built below captures the latest title and frame.
    val title = titleState.value
    val frameId = frameIdState.value
    val framePreview = framePreviewState.value

    // Title and frame are captured as of this composition, while options are read from their state
    // at click time.
    val onCommit = {
        commitSettings(
            scope,
            onConfirm,
            config,
            title,
            frameId,
            framePreview,
            optionsState
        )
    }

    // The card color is the chosen background color with opacity as its alpha; for example,
    // opacity 0.5 gives a half-transparent card. A null title is shown as "Untitled".
    WidgetSettingsScaffold(
        onDone = onCommit,
        previewContent = {
            val bg = Color(readOptions(optionsState).backgroundColor).copy(
                alpha = readOptions(
                    optionsState
                ).opacity)

            Surface(
                modifier = Modifier
                    .padding(16.dp)
                    .wrapContentSize(),
                shape = RoundedCornerShape(8.dp),
                color = bg
            ) {
                NotepadPreview(title ?: "Untitled", readOptions(optionsState))
            }
        },
        settings = {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(24.dp)
                    .verticalScroll(rememberScrollState())
            ) {
                // Each edit replaces the whole options object in state, which recomposes both this
                // form and the preview above.
                NotepadWidgetSettings(readOptions(optionsState)) {
                    writeOptions(optionsState, it)
                }
                Spacer(Modifier.height(24.dp))
                SelectNotepadButton(context, title ?: "Untitled", appWidgetId)
                val showFrameSelect = false
                if (showFrameSelect) {
                    SelectFrameButton(context, frameId, framePreview, appWidgetId)
                }
            }
        }
    )
}

/**
 * All sizes scale linearly with textScale. At 1.0 this gives 16 dp padding, a 14 sp title, an 8 dp
 * spacer and a square box up to 122 dp wide. At 1.5 it gives 23 dp, 21 sp, 12 dp and 182 dp, and
 * toInt truncates fractional font sizes, so 1.2 gives 16 sp, not 16.8.
 */
@Composable fun NotepadPreview(title: String, options: WidgetCommonOptions) {
    val size = options.textScale
    val handwritingResources = listOf(
        R.drawable.a, R.drawable.b, R.drawable.c, R.drawable.d, R.drawable.e
    )
    Column(
        modifier = Modifier
            .padding((2f + 14f * size).dp)
            .widthIn(0.dp, 240.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = title,
            color = Color(options.textColor),
            fontSize = (14f * size).toInt().sp,
            fontWeight = FontWeight.Medium
        )
        Spacer(Modifier.height((8f * size).dp))
        Box(
            modifier = Modifier
                .widthIn(0.dp, (2f + 120f * options.textScale).dp)
                .align(Alignment.CenterHorizontally)
                .aspectRatio(1f)
                .padding((8f * size).dp),
            contentAlignment = Alignment.TopStart
        ) {
            // nextInt excludes its upper bound, so the index is 0 to 4. The pick isn't remembered,
            // so the image may change whenever the preview recomposes, such as on each option
            // edit. Alpha maps opacity 0..1 onto 0.1..1 (0 gives 0.1, 0.5 gives 0.55), so the
            // image never fully disappears.
            Image(
                painter = painterResource(handwritingResources[Random.nextInt(0, handwritingResources.size)]),
                contentDescription = null,
                modifier = Modifier
                    .alpha((options.opacity * 0.9 + 0.1).toFloat())
                    .matchParentSize()
                    .scale(options.textScale),
                contentScale = ContentScale.Fit
            )
        }
    }
}

/**
 * Stateless form: each control reports one value, and the callback receives a copy of options with
 * only that field changed, leaving textScale and textColor as they were.
 */
@Composable
fun NotepadWidgetSettings(
    options: WidgetCommonOptions,
    onValueChange: (WidgetCommonOptions) -> Unit
) {
    Column {
        BackgroundTransparencySetting(options.opacity) {
            onValueChange(options.copy(opacity = it))
        }
        Spacer(Modifier.height(24.dp))
        BackgroundColorSetting(options.backgroundColor) {
            onValueChange(options.copy(backgroundColor = it))
        }
    }
}

/**
 * Shows the pinned frame id or a placeholder, and loads the preview through Coil from its uri,
 * capped at 100 dp high; with no preview a gray note is shown instead.
 */
@Composable
fun SelectFrameButton(
    context: Context,
    frameId: String?,
    framePreview: ImageContent?,
    appWidgetId: String
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Box(contentAlignment = Alignment.TopStart) {
            Button(
                onClick = {
                    sendSetPinNotepadIntent(context, appWidgetId)
                },
                modifier = Modifier.padding(6.dp),
                content = {
                    weekIcon()
                }
            )
        }

        Text(
            text = "Pinned Frame: ${frameId ?: "No frame selected"}",
            modifier = Modifier.padding(6.dp),
            color = Color.Gray,
            fontSize = 16.sp,
            textAlign = TextAlign.Center
        )

        // Show frame preview if available
        if (framePreview != null) {
            AsyncImage(
                model = framePreview.uri,
                contentDescription = "Preview Frame",
                modifier = Modifier
                    .padding(6.dp)
                    .height(100.dp),
                contentScale = ContentScale.Fit
            )
        } else {
            Text(
                text = "No preview available",
                modifier = Modifier.padding(6.dp),
                color = Color.Gray,
                fontSize = 13.sp,
                textAlign = TextAlign.Center
            )
        }
    }
}

// Every 3 seconds, picks up a newly pinned frame from the store while the scope is active.
private fun pollSettingsState(
    context: Context,
    frameIdState: MutableState<String?>,
    framePreviewState: MutableState<ImageContent?>,
    appWidgetId: String,
    scope: CoroutineScope
) {
    // Store reads run on the IO dispatcher. The id and the content come from two separate loads,
    // so one tick can in principle mix values from two store versions. Only a change of id
    // triggers an update, so new content under the same id is not picked up. Unlike the title
    // loop, a null id is accepted, which clears both frame id and preview.
    scope.launch(Dispatchers.IO) {
        while (isActive) {
            delay(3000)
            val newFrameId = NotepadWidgetStore.loadData(context, appWidgetId)?.frame?.id
            val newFramePreview =
                NotepadWidgetStore.loadData(context, appWidgetId)?.frame?.content
            if (frameIdState.value != newFrameId) {
                frameIdState.value = newFrameId
                framePreviewState.value = newFramePreview

                val currentConfig = NotepadWidgetStore.loadConfig(context, appWidgetId)
                val updatedConfig = currentConfig.copy(
                    notepadTitle = currentConfig.notepadTitle,
                    frameId = newFrameId,
                    framePreview = newFramePreview,
                    common = currentConfig.common
                )
                Objects.toString(updatedConfig)
            }
        }
    }
}

private fun createTitleState(config: NotepadWidgetConfig): MutableState<String?>
= mutableStateOf(config.notepadTitle)

private fun createFrameState(config: NotepadWidgetConfig): MutableState<String?>
= mutableStateOf(config.frameId)

/**
 * Options are always read through this helper, so the preview, settings and commit share one
 * source.
 */
private fun readOptions(state: MutableState<WidgetCommonOptions>) : WidgetCommonOptions{
    return state.value
}

// Every 3 seconds, picks up a newly pinned notepad title from the store while the scope is active.
private fun pollTitleState(
    context: Context,
    titleState: MutableState<String?>,
    appWidgetId: String,
    scope: CoroutineScope
) {
    scope.launch(Dispatchers.IO) {
        while (isActive) {
            delay(3000)
            val newTitle =
                NotepadWidgetStore.loadData(context, appWidgetId)?.data?.title
            // A null title is skipped, so polling never clears a title already shown; if the store
            // returns no data, the old title stays.
            if (titleState.value != newTitle && newTitle != null) {
                titleState.value = newTitle
                val currentConfig =
                    NotepadWidgetStore.loadConfig(context, appWidgetId)
                val updatedConfig = currentConfig.copy(
                    notepadTitle = newTitle,
                    frameId = currentConfig.frameId,
                    framePreview = currentConfig.framePreview,
                    common = currentConfig.common
                )
                Objects.toString(updatedConfig)
            }
        }
    }
}

/**
 * Replacing the value, not mutating it, is what triggers recomposition, because the state compares
 * the new object with the old.
 */
private fun writeOptions(
    state: MutableState<WidgetCommonOptions>,
    options: WidgetCommonOptions
) {
    state.value = options
}

/**
 * Cancels the scope before calling onConfirm, so the polling loops stop at their next delay and
 * cannot overwrite title or frame after the config is handed off. The options are read at this
 * moment, while the title, frame id and preview arrive as captured by the last composition.
 */
private fun commitSettings(
    scope: CoroutineScope,
    onConfirm: (NotepadWidgetConfig) -> Unit,
    config: NotepadWidgetConfig,
    title: String?,
    frameId: String?,
    framePreview: ImageContent?,
    optionsState: MutableState<WidgetCommonOptions>
) {
    scope.cancel()
    onConfirm(
        config.copy(
            notepadTitle = title,
            frameId = frameId,
            framePreview = framePreview,
            common = readOptions(optionsState)
        )
    )
}
