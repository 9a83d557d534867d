/*
 * Makes a colour scheme available to Glance composables through a composition local. GlanceTheme
 * installs a scheme for its content, and composables below it read the scheme from
 * LocalColorScheme. A read with no provider above falls back to defaultColorScheme. ColorScheme is
 * filled by position, so the resource order in defaultColorScheme decides which role each colour
 * gets. AppColors builds a fresh default scheme on every call and picks the calendar's day colours
 * from it.
 */
package app.widget

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.glance.unit.ColorProvider
import com.belvilio.bujo_homewidget.R

/**
 * The default argument is evaluated on every call that omits colorScheme, so each such composition
 * builds a new 30-colour scheme.
 */
@Composable
fun GlanceTheme(
    colorScheme: ColorScheme = AppColors.colorScheme(),
    content: @Composable () -> Unit
) {
    // The local is static, so a new scheme recomposes the whole content instead of only the
    // composables that read it.
    CompositionLocalProvider(LocalColorScheme provides colorScheme) {
        content()
    }
}

/**
 * The factory runs only when the local is read with no GlanceTheme above it.
 */
val LocalColorScheme = staticCompositionLocalOf { defaultColorScheme() }

// Default scheme built from the widget's color resources
fun defaultColorScheme() = ColorScheme(
     ColorProvider(R.color.q),
     ColorProvider(R.color.g),
     ColorProvider(R.color.r),
     ColorProvider(R.color.h),
     ColorProvider(R.color.t),
     ColorProvider(R.color.i),
     ColorProvider(R.color.u),
     ColorProvider(R.color.j),
     ColorProvider(R.color.y),
     ColorProvider(R.color.n),
     ColorProvider(R.color.z),
     ColorProvider(R.color.o),
     ColorProvider(R.color.b),
     ColorProvider(R.color.c),
     ColorProvider(R.color.e),
     ColorProvider(R.color.f),
     ColorProvider(R.color.a),
     ColorProvider(R.color.d),
     ColorProvider(R.color.v),
     ColorProvider(R.color.k),
     ColorProvider(R.color.x),
     ColorProvider(R.color.m),
     ColorProvider(R.color.p),
     ColorProvider(R.color.B),
     ColorProvider(R.color.D),
     ColorProvider(R.color.l),
     ColorProvider(R.color.w),
     ColorProvider(R.color.s),
     ColorProvider(R.color.C),
     ColorProvider(R.color.E),
)

/**
 * The widgets' colour roles, in defaultColorScheme's order.
 */
class ColorScheme(
    val primary: ColorProvider,
    val onPrimary: ColorProvider,
    val primaryContainer: ColorProvider,
    val onPrimaryContainer: ColorProvider,
    val secondary: ColorProvider,
    val onSecondary: ColorProvider,
    val secondaryContainer: ColorProvider,
    val onSecondaryContainer: ColorProvider,
    val tertiary: ColorProvider,
    val onTertiary: ColorProvider,
    val tertiaryContainer: ColorProvider,
    val onTertiaryContainer: ColorProvider,
    val error: ColorProvider,
    val onError: ColorProvider,
    val errorContainer: ColorProvider,
    val onErrorContainer: ColorProvider,
    val background: ColorProvider,
    val onBackground: ColorProvider,
    val surface: ColorProvider,
    val onSurface: ColorProvider,
    val surfaceVariant: ColorProvider,
    val onSurfaceVariant: ColorProvider,
    val outline: ColorProvider,
    val outlineVariant: ColorProvider,
    val inverseSurface: ColorProvider,
    val inverseOnSurface: ColorProvider,
    val inversePrimary: ColorProvider,
    val surfaceTint: ColorProvider,
    val scrim: ColorProvider,
    val widgetBackground: ColorProvider,
)

/** The calendar's day colours. */
class DayColors(val today: ColorProvider, val weekend: ColorProvider, val weekday: ColorProvider)

object AppColors {
    fun colorScheme(): ColorScheme = defaultColorScheme()

    // today takes the primary colour, weekend the error colour and weekday the onSurface colour,
    // from a newly built scheme on each call.
    fun colors(): DayColors = colorScheme().let { DayColors(today = it.primary, weekend = it.error, weekday = it.onSurface) }
}
