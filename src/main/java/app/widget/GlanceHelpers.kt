/*
 * Provides the Glance building blocks that the widgets share: a corner radius chosen by platform
 * version, string lookup through the widget's Context, image providers for content uris, icon
 * buttons, the drawing cover, the entry list and the refresh overlay. Taps go through
 * actionRunCallback. Their action parameters carry the ids of the clicked entry, bullet, drawing
 * or day, so the callback classes receive ids rather than objects.
 */
package app.widget

import android.graphics.drawable.Icon
import android.os.Build
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceModifier
import androidx.glance.Image
import androidx.glance.ImageProvider
import androidx.glance.LocalContext
import androidx.glance.action.actionParametersOf
import androidx.glance.action.clickable
import androidx.glance.appwidget.action.actionRunCallback
import androidx.glance.appwidget.cornerRadius
import androidx.glance.background
import androidx.glance.layout.Alignment
import androidx.glance.layout.Column
import androidx.glance.layout.Row
import androidx.glance.layout.RowScope
import androidx.glance.layout.padding
import androidx.glance.layout.size
import androidx.glance.text.Text
import androidx.glance.text.TextStyle
import androidx.glance.unit.ColorProvider
import com.belvilio.bujo_homewidget.glance.DrawingNotePressedAction
import com.belvilio.bujo_homewidget.glance.EntryBulletPressedAction
import com.belvilio.bujo_homewidget.glance.EntryTextPressedAction
import com.belvilio.bujo_homewidget.glance.RefreshAllAction

/**
 * Android 12 (S) and later use the system widget background radius dimen, which older versions
 * lack, so those get a fixed 16dp.
 */
fun GlanceModifier.withCornerRadius() = when (Build.VERSION.SDK_INT) {
    in Build.VERSION_CODES.S..Int.MAX_VALUE -> cornerRadius(android.R.dimen.system_app_widget_background_radius)
    else -> cornerRadius(16.dp)
}


/**
 * It reads the Glance LocalContext, so it only works inside a Glance composition. The args fill
 * the string's format placeholders.
 */
@Composable
fun stringResource(@StringRes id: Int, vararg args: Any): String =
    LocalContext.current.getString(id, *args)

/**
 * An image for a content uri that the launcher was granted to read.
 */
fun loadImageProvider(uri: String): ImageProvider = ImageProvider(Icon.createWithContentUri(uri))

@Composable
fun RowScope.iconButton(@DrawableRes res: Int, contentDescription: String? = null, text: String? = null) {
    // When no description is given, the text serves as the accessibility description. The icon
    // stays 24dp whatever the text scale.
    Image(ImageProvider(res), contentDescription = contentDescription ?: text, modifier = GlanceModifier.size(24.dp))
    text?.let {
        // The label colour comes from LocalWidgetStyle, so it follows the current widget's style.
        Text(it, style = TextStyle(color = ColorProvider(Color(LocalWidgetStyle.current.textColor))))
    }
}

/**
 * The day's handwriting cover; a tap opens the drawing in the app.
 */
@Composable
fun drawingNoteImage(drawingDayCover: ImageContent, textScale: Float, size: Dp = 64.dp) {
    // Padding scales with textScale but the size does not: at scale 1.5 the padding is 6dp within
    // a 64dp image. The tap sends the drawing id under clickedHandNoteIdKey.
    Image(
        provider = loadImageProvider(drawingDayCover.uri),
        contentDescription = null,
        modifier = GlanceModifier.size(size).padding((4 * textScale).dp).clickable(
            actionRunCallback<DrawingNotePressedAction>(actionParametersOf(clickedHandNoteIdKey to drawingDayCover.id))
        ),
    )
}

/**
 * This is the base size before scaling. entryList multiplies it by textScale.
 */
@Composable
fun entryStyle(): TextStyle = TextStyle(fontSize = 14.sp)

/**
 * Each entry: its bullet icon (a tap presses the bullet) and its text (a tap opens the entry).
 */
@Composable
fun entryList(
    dayEntries: DayEntries,
    style: TextStyle,
    dayName: String,
    showHourOfDay: Boolean = true,
    textScale: Float,
    textColor: ColorProvider,
) {
    Column {
        // Entries render in list order. An empty list gives an empty Column.
        dayEntries.entries.forEach { entry ->
            val background = entry.backgroundColor?.let { GlanceModifier.background(Color(android.graphics.Color.parseColor(it))) }
            // A row gets a background only when backgroundColor is set, parsed with
            // Color.parseColor (for example "#FF0000"). Otherwise it uses the plain modifier.
            Row(modifier = background ?: GlanceModifier, verticalAlignment = Alignment.CenterVertically) {
                // Entries without an icon show only text. The bullet is 16dp times textScale, so
                // 20dp at scale 1.25. Its tap sends both the entry id and the bullet id.
                entry.icon?.let { icon ->
                    Image(
                        provider = loadImageProvider(icon.uri),
                        contentDescription = null,
                        modifier = GlanceModifier.size((16 * textScale).dp).clickable(
                            actionRunCallback<EntryBulletPressedAction>(
                                actionParametersOf(clickedEntryIdKey to entry.id, clickedBulletIdKey to icon.id)
                            )
                        ),
                    )
                }
                // With hours shown, hourOfDay "9" and text "Call" read "9 Call". The font size is
                // the style's size times textScale, falling back to 14sp when unset, so 14sp at
                // scale 1.5 gives 21sp. The tap sends the entry id and the day's millis.
                Text(
                    text = if (showHourOfDay && entry.hourOfDay != null) "${entry.hourOfDay} ${entry.text}" else entry.text,
                    modifier = GlanceModifier.padding(horizontal = 4.dp).clickable(
                        actionRunCallback<EntryTextPressedAction>(
                            actionParametersOf(clickedEntryIdKey to entry.id, dayMillisKey to dayEntries.dayMillis)
                        )
                    ),
                    style = style.copy(color = textColor, fontSize = ((style.fontSize?.value ?: 14f) * textScale).sp),
                )
            }
        }
    }
}

/**
 * Shown when the stored data is stale; a tap refreshes every widget through the app.
 */
@Composable
fun needRefreshOverlay() {
    // The whole padded text is the tap target. RefreshAllAction receives no parameters.
    Text(
        text = "Tap to refresh",
        modifier = GlanceModifier.padding(16.dp).clickable(actionRunCallback<RefreshAllAction>()),
        style = TextStyle(color = ColorProvider(Color(LocalWidgetStyle.current.textColor)), fontSize = 16.sp),
    )
}
