/*
 * Builds the Compose settings screens for the day tasks and week widgets: a background picture, a
 * top bar whose back arrow hands the edits out, a live preview and a scrolling panel of common
 * options. Each screen keeps a local copy of its options in remembered state. WidgetCommonSettings
 * reports every change as a whole new WidgetCommonOptions; the screen stores it, and the preview
 * and the controls recompose from it. The preview fills itself with randomly chosen sample entries
 * and handwriting notes from resources, so its content can change on any recomposition.
 */
package app.widget

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Slider
import androidx.compose.material.Surface
import androidx.compose.material.Switch
import androidx.compose.material.Text
import androidx.compose.material3.FilledIconToggleButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belvilio.bujo_homewidget.R
import kotlin.math.roundToInt
import kotlin.random.Random

/**
 * Settings screen for the day tasks widget: only the common options can be edited, and every other
 * field of config is copied into the result unchanged when onDone fires.
 */
@Composable
fun ConfigWidget(
    config: DayTasksWidgetConfig,
    onDone: (DayTasksWidgetConfig) -> Unit
) {
    // The state is seeded once and not keyed on config, so a new config passed in later does not
    // reset edits in progress. Edits stay local until the back action commits them.
    val options = remember { mutableStateOf(config.common) }
    // The preview surface takes the chosen background colour with opacity as its alpha, so opacity
    // 0 makes the surface colour fully transparent.
    WidgetSettingsScaffold(
        onDone = { onDone(config.copy(common = options.value)) },
        previewContent = {
            Surface(
                Modifier
                    .padding(16.dp)
                    .wrapContentSize(),
                shape = RoundedCornerShape(8.dp),
                color = Color(options.value.backgroundColor).copy(alpha = options.value.opacity)
            ) { Today(options.value) }
        },
        settings = {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(24.dp)
                    .verticalScroll(rememberScrollState())
            ) { WidgetCommonSettings(options.value) { options.value = it } }
        }
    )
}

/**
 * The week widget's settings screen; day count and start day pass through unchanged.
 */
@Composable
fun showConfigWidget(config: WeekEventsWidgetConfig, onApply: (WeekEventsWidgetConfig) -> Unit) {
    // Unlike ConfigWidget, the state holds the whole week config, and onApply receives it exactly
    // as last edited.
    val state = remember { mutableStateOf(config) }
    WidgetSettingsScaffold(
        onDone = { onApply(state.value) },
        previewContent = {
            Surface(
                Modifier
                    .padding(16.dp)
                    .wrapContentSize(),
                shape = RoundedCornerShape(8.dp),
                color = Color(state.currentOptions.backgroundColor).copy(alpha = state.currentOptions.opacity)
            ) { StateContentLambda(state).Content() }
        },
        settings = {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(24.dp)
                    .verticalScroll(rememberScrollState())
            ) {
                // Each change writes a new config into state, which recomposes both the preview
                // above and this panel.
                WidgetCommonSettings(state.currentOptions) {
                    state.value = state.value.withOptions(it, state.value.dayNumbers, state.value.startDay)
                }
            }
        }
    )
}

// region common

@Composable
fun WidgetCommonSettings(
    options: WidgetCommonOptions,
    showHandwriting: Boolean = true,
    onValueChange: (WidgetCommonOptions) -> Unit
) {
    // Each callback rebuilds all five fields from the current options and replaces exactly one. A
    // field added to WidgetCommonOptions must be copied in every branch.
    Column {
        // Changes only opacity, which the preview uses as the surface alpha and, in DayListing, to
        // fade the note image.
        BackgroundTransparencySetting(options.opacity) {
            onValueChange(
                WidgetCommonOptions(
                    opacity = it,
                    textScale = options.textScale,
                    textColor = options.textColor,
                    backgroundColor = options.backgroundColor,
                    showHandwritingNote =
                    options.showHandwritingNote
                )
            )
        }
        Spacer(modifier = Modifier.height(24.dp))
        // Changes only textScale, which drives padding, font sizes and image sizes throughout the
        // preview.
        TextScaleSetting(options.textScale) {
            onValueChange(
                WidgetCommonOptions(
                    opacity = options.opacity,
                    textScale = it,
                    textColor = options.textColor,
                    backgroundColor = options.backgroundColor,
                    showHandwritingNote =
                    options.showHandwritingNote
                )
            )
        }
        Spacer(modifier = Modifier.height(24.dp))
        // Changes only textColor, which colours the heading, the sample titles and the check marks
        // in the preview.
        TextColorSetting(options.textColor) {
            onValueChange(
                WidgetCommonOptions(
                    opacity = options.opacity,
                    textScale = options.textScale,
                    textColor = it,
                    backgroundColor = options.backgroundColor,
                    showHandwritingNote =
                    options.showHandwritingNote
                )
            )
        }
        Spacer(modifier = Modifier.height(24.dp))
        // A swatch tap passes its colour value; unselecting the current swatch passes the default
        // from a fresh WidgetCommonOptions.
        BackgroundColorSetting(options.backgroundColor) {
            onValueChange(
                WidgetCommonOptions(
                    opacity = options.opacity,
                    textScale = options.textScale,
                    textColor = options.textColor,
                    backgroundColor = it,
                    showHandwritingNote = options.showHandwritingNote
                )
            )
        }
        // When hidden, the switch is gone but showHandwritingNote is still carried through the
        // other callbacks unchanged.
        if (showHandwriting) {
            Spacer(modifier = Modifier.height(16.dp))
            // The switch decides whether DayListing draws the handwriting note image in the
            // preview.
            HandwritingNoteSetting(options.showHandwritingNote) {
                onValueChange(
                    WidgetCommonOptions(
                        opacity = options.opacity,
                        textScale = options.textScale,
                        textColor = options.textColor,
                        backgroundColor = options.backgroundColor,
                        showHandwritingNote = it
                    )
                )
            }
        }
    }
}

/**
 * Preview body for the day widget: a scaled heading over up to two sample entries, kept at most
 * 240dp wide.
 */
@Composable
fun Today(options: WidgetCommonOptions) {
    // Padding grows with scale. For example, scale 1 gives 16dp and scale 0.5 gives 9dp.
    Column(
        modifier =
        Modifier
            .padding((2 + 14 * options.textScale).dp)
            .widthIn(min = 0.dp, max = 240.dp)
    ) {
        // The heading size truncates toward zero: scale 0.75 gives 18 × 0.75 = 13.5, shown at
        // 13sp.
        Text(
            stringResource(R.string.today),
            color = Color(options.textColor),
            fontSize = (18 * options.textScale).toInt().sp,
            fontWeight = FontWeight.Medium
        )
        // The gap under the heading scales too: 8dp at scale 1, 4dp at scale 0.5.
        Spacer(modifier = Modifier.height(8.dp * options.textScale))
        // Passing 0 always shows the first handwriting note instead of a random one.
        DayListing(options, noteIndex = 0)
    }
}

/**
 * Draws an optional square handwriting note above a random list of sample entries; maxEntries,
 * style and firstChecked pass straight to SampleEntries.
 */
@Composable
fun DayListing(
    options: WidgetCommonOptions,
    maxEntries: Int = 2,
    style: LayoutParams = defaultStyle,
    noteIndex: Int? = null,
    firstChecked: Boolean = true
) {
    // The order matters because noteIndex indexes into this list.
    val noteResIds = listOf(
        R.drawable.handwriting_note_1, R.drawable.handwriting_note_2, R.drawable.handwriting_note_3,
        R.drawable.handwriting_note_4, R.drawable.handwriting_note_5
    )
    // A null noteIndex picks a random note on every recomposition, so the preview can switch images
    // when any slider moves. A non-null noteIndex must be 0..4 or the lookup throws.
    val noteResId = noteResIds[noteIndex ?: Random.nextInt(0, noteResIds.size)]
    Column {
        if (options.showHandwritingNote) {
            // The box is kept square by aspectRatio and is at most 2 + 120 × textScale dp wide, so
            // scale 1 allows 122dp and scale 0.5 allows 62dp.
            Box(
                modifier = Modifier
                    .widthIn(min = 0.dp, max = (2 + 120 * options.textScale).dp)
                    .align(Alignment.CenterHorizontally)
                    .aspectRatio(1f)
                    .padding(8.dp * options.textScale)
            ) {
                // Opacity maps into 0.1..1 for the note's alpha: opacity 0 still gives 0.1, and
                // 0.5 gives 0.55. The image is also drawn at textScale inside a box whose size
                // already depends on textScale.
                Image(
                    painter = painterResource(id = noteResId),
                    contentDescription = null,
                    contentScale = ContentScale.Fit,
                    modifier = Modifier
                        .alpha((0.9 * options.opacity + 0.1).toFloat())
                        .matchParentSize()
                        .scale(options.textScale)
                )
            }
        }
        // The entries follow the note, or stand alone when the note is switched off.
        SampleEntries(
            style,
            maxEntries = maxEntries,
            firstChecked = firstChecked,
            textScale = options.textScale,
            textColor = options.textColor
        )
    }
}

/**
 * Shows a random number of sample tasks taken from ten string resources in shuffled order, so no
 * title appears twice in one list.
 */
@Composable
fun SampleEntries(
    style: LayoutParams,
    modifier: Modifier = Modifier,
    maxEntries: Int = 3,
    firstChecked: Boolean = true,
    textScale: Float,
    textColor: Long?
) {
    // Gives a count from 1 to maxEntries inclusive. maxEntries must be at least 1 or
    // nextInt throws. It must be at most 10, the size of entriesList, or indexing below goes out
    // of range. The count is not remembered, so it changes on each recomposition.
    val itemCount = Random.nextInt(1, maxEntries + 1)
    // Shuffled again on every recomposition; taking the first itemCount items gives distinct
    // titles.
    val entriesList = listOf(
        R.string.sample_entry_1, R.string.sample_entry_2, R.string.sample_entry_3, R.string.sample_entry_4,
        R.string.sample_entry_5, R.string.sample_entry_6, R.string.sample_entry_7, R.string.sample_entry_8,
        R.string.sample_entry_9, R.string.sample_entry_10
    ).shuffled()

    Column(modifier = modifier) {
        // Half-open range: itemCount 3 gives idx 0, 1 and 2.
        for (idx in 0..<itemCount) {
            // && binds tighter than ||, so with firstChecked the first row is always checked, and
            // every other row is checked by a coin flip.
            ListTile(
                style,
                firstChecked && idx == 0 || Random.nextBoolean(),
                stringResource(entriesList[idx]),
                textScale,
                textColor
            )
        }
    }
}

/**
 * One sample row: an optional tinted check mark followed by a clipped title, both in textColor or,
 * when that is null, opaque black.
 */
@Composable
private fun ListTile(
    style: LayoutParams,
    checked: Boolean,
    itemTitle: String,
    textScale: Float,
    textColor: Long?
) {
    // Row padding is style.padding scaled by textScale. The check mark's end padding below is not
    // scaled.
    Row(modifier = Modifier.fillMaxWidth().padding(style.padding.dp * textScale)) {
        if (checked) {
            // The check mark is 24dp × textScale, so 12dp at scale 0.5, and uses the same tint as
            // the text.
            Image(
                painter = painterResource(id = R.drawable.ic_check),
                contentDescription = null,
                contentScale = ContentScale.Fit,
                modifier = Modifier.padding(end = style.padding.dp)
                    .size(24.dp * textScale),
                colorFilter = ColorFilter.tint(color = Color(textColor ?: 0xFF_00_00_00))
            )
        }
        // Font size is style.fontSize × textScale, and text beyond style.maxLines is cut off with
        // no ellipsis.
        Text(
            text = itemTitle,
            color = Color(textColor ?: 0xFF_00_00_00),
            fontSize = style.fontSize.sp * textScale,
            maxLines = style.maxLines,
            overflow = TextOverflow.Clip
        )
    }
}

// endregion

// region selectors

@Composable
fun ColorSelector(label: String, value: Long?, defaultValue: Long, onValueChange: (Long) -> Unit) {
    // A white label over one sideways-scrolling row of twelve fixed swatches; value marks the
    // selection and defaultValue is what unselecting falls back to.
    Column {
        Text(label, color = Color.White, fontSize = 16.sp)
        Spacer(modifier = Modifier.height(8.dp))
        LazyRow {
            // When value matches no swatch, for example null or a colour outside this list, no
            // swatch is checked and none shows a check mark.
            colorRowItems(
                listOf(
                    0xFF_00_00_00, 0xFF_2D_2D_2D, 0xFF_54_54_54, 0xFF_9C_9F_A6, 0xFF_FF_FF_FF,
                    0xFF_3E_40_95, 0xFF_00_71_BC, 0xFF_00_A8_59, 0xFF_D9_4F_70, 0xFF_6A_2C_70,
                    0xFF_C4_A5_9E, 0xFF_EC_8A_2E
                ),
                onValueChange, value, defaultValue
            )
        }
    }
}

/**
 * Adds one circular toggle per colour. Checked comes from comparing the colour with value, not
 * from state held here, so a tap only shows once the caller passes the new value back in.
 */
private fun LazyListScope.colorRowItems(
    colorRow: List<Long>,
    onValueChange: (Long) -> Unit,
    value: Long?,
    defaultValue: Long
) {
    // The key is null, so items are identified by position; the colour value is passed only as the
    // content type.
    items(colorRow.size, null, { colorRow[it] }) {
        // Both container colours are the swatch colour, so checked and unchecked swatches differ
        // only by the check icon.
        FilledIconToggleButton(
            modifier = Modifier.padding(4.dp).clip(CircleShape),
            checked = colorRow[it] == value,
            // Unselecting the chosen swatch falls back to the default colour.
            onCheckedChange = { checked ->
                if (checked) onValueChange(colorRow[it])
                else if (value == colorRow[it]) onValueChange(defaultValue)
            },
            colors =
            IconButtonDefaults.filledTonalIconToggleButtonColors(
                containerColor = Color(colorRow[it]),
                checkedContainerColor = Color(colorRow[it])
            )
        ) {
            // Only the selected swatch shows a check mark.
            if (colorRow[it] == value)
                Icon(painterResource(R.drawable.ic_check), contentDescription = null)
        }
    }
}

// endregion

// region settings part

@Composable
fun BackgroundColorSetting(value: Long?, onValueChange: (Long) -> Unit) {
    // The fallback colour comes from a freshly built WidgetCommonOptions, so it always matches
    // that class's default background colour.
    ColorSelector(stringResource(R.string.background_color), value, WidgetCommonOptions().backgroundColor, onValueChange)
}

/**
 * Label, whole-number percentage and slider for the background opacity.
 */
@Composable
fun BackgroundTransparencySetting(value: Float, onValueChange: (Float) -> Unit) {
    Column {
        Text(
            stringResource(R.string.background_transparency),
            color = Color.White,
            fontSize = 16.sp
        )
        Spacer(modifier = Modifier.height(16.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The percentage is computed from the value passed in, so it moves only after the
            // caller stores the new opacity and recomposes.
            Text(
                (100 * value).roundToInt().toString() + "%",
                color = Color.White,
                fontSize = 18.sp
            )
            Spacer(modifier = Modifier.width(24.dp))
            // Slider with its default 0..1 range. The label shows value × 100 rounded, so 0.456
            // reads "46%".
            Slider(value = value, onValueChange)
        }

    }
}

/**
 * Same layout as the transparency control, editing textScale.
 */
@Composable
fun TextScaleSetting(value: Float, onValueChange: (Float) -> Unit) {
    Column {
        Text(
            stringResource(R.string.text_scale),
            color = Color.White,
            fontSize = 16.sp
        )
        Spacer(modifier = Modifier.height(16.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            // At scale 0, preview fonts and icons shrink to zero size and Today's padding drops to
            // 2 + 14 × 0 = 2dp.
            Text(
                (100 * value).roundToInt().toString() + "%",
                color = Color.White,
                fontSize = 18.sp
            )
            Spacer(modifier = Modifier.width(24.dp))
            // Also the default 0..1 range, so text scale never exceeds 100% from this control.
            Slider(value = value, onValueChange)
        }

    }
}

/**
 * Unselecting the chosen text colour falls back to the default text colour of a new
 * WidgetCommonOptions.
 */
@Composable
fun TextColorSetting(value: Long?, onValueChange: (Long) -> Unit) {
    ColorSelector(stringResource(R.string.text_color), value, WidgetCommonOptions().textColor, onValueChange)
}

@Composable
fun HandwritingNoteSetting(value: Boolean, onValueChange: (Boolean) -> Unit) {
    // The label sits at the start and the switch at the end, pushed apart by SpaceBetween.
    Row(
        modifier = Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            stringResource(R.string.handwriting_note),
            color = Color.White,
            fontSize = 16.sp
        )
        Spacer(modifier = Modifier.width(16.dp))
        // The switch shows value only; flipping it calls onValueChange, and it moves once the
        // caller recomposes with the new value.
        Switch(checked = value, onCheckedChange = onValueChange)
    }
}

// endregion

@Composable
fun WidgetSettingsScaffold(
    onDone: () -> Unit,
    modifier: Modifier = Modifier,
    vertical: Arrangement.Vertical = Arrangement.Top,
    previewContent: @Composable () -> Unit,
    settings: @Composable () -> Unit
) {
    // 84% opaque black, shared by the top bar and the settings panel.
    val barColor = Color.Black.copy(alpha = 0.84f)

    // This Box is emitted before the Column. When the caller stacks its children, the picture is
    // drawn underneath the settings.
    Box(modifier = Modifier.fillMaxSize()) {
        // FillBounds stretches the picture to the whole box without keeping its aspect ratio.
        Image(
            painter = painterResource(R.drawable.settings_background),
            contentDescription = null,
            modifier = Modifier.matchParentSize(),
            contentScale = ContentScale.FillBounds
        )
    }
    // Fixed top-to-bottom order: title bar, then the preview between two 24dp gaps, then the
    // settings panel.
    Column(
        modifier = modifier.fillMaxSize(),
        verticalArrangement = vertical,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The top bar and the settings panel share barColor, so the background picture shows
        // faintly through both.
        Surface(color = barColor) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(16.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Tapping the back arrow runs onDone; ConfigWidget and showConfigWidget pass their
                // edited config out through it.
                Image(
                    painter = painterResource(id = R.drawable.ic_back),
                    contentDescription = null,
                    modifier = Modifier.clickable { onDone() },
                    colorFilter = ColorFilter.tint(Color.White)
                )
                Spacer(modifier = Modifier.weight(1f))
                Text(stringResource(R.string.widget_settings), color = Color.White, fontSize = 20.sp)
                Spacer(modifier = Modifier.weight(1f))
                // This spacer offsets the back icon on the left, so the two weighted spacers keep
                // the title centred.
                Spacer(modifier = Modifier.width(24.dp))
            }
        }
        Spacer(modifier = Modifier.height(24.dp))
        // The preview sizes itself to its content; the settings panel below gets whatever height
        // is left.
        previewContent()
        Spacer(modifier = Modifier.height(24.dp))
        // The Column measures this child last, so fillMaxSize takes only the remaining height, and
        // the settings content scrolls inside it.
        Surface(
            color = barColor,
            modifier = Modifier.fillMaxSize().padding(0.dp)
        ) { settings() }
    }
}
