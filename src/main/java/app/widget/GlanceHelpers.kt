package app.widget

import android.os.Build
import androidx.annotation.StringRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.glance.GlanceModifier
import androidx.glance.LocalContext
import androidx.glance.appwidget.cornerRadius

/**
 * From Android 12 (API S) this matches the system widget corner radius; older versions use a fixed
 * 16dp.
 */
fun GlanceModifier.withCornerRadius() = when (Build.VERSION.SDK_INT) {
    in Build.VERSION_CODES.S..Int.MAX_VALUE -> cornerRadius(android.R.dimen.system_app_widget_background_radius)
    else -> cornerRadius(16.dp)
}


/**
 * Reads the Glance LocalContext, so it only works inside composition.
 */
@Composable
fun stringResource(@StringRes id: Int, vararg args: Any): String =
    LocalContext.current.getString(id, *args)
