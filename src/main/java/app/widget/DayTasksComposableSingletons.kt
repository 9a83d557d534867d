/*
 * Holds the day tasks widget's composable lambdas as single shared instances, so every
 * recomposition reuses the same refresh overlay and day buttons.
 */
package app.widget

import androidx.compose.runtime.Composable
import androidx.glance.layout.RowScope
import com.belvilio.bujo_homewidget.R

/**
 * Shared composable lambdas of the day tasks widget.
 */
object DayTasksComposableSingletons {
    val needRefreshContent: @Composable () -> Unit = { needRefreshOverlay() }

    /**
     * Only an icon is drawn, because with text left null iconButton uses this description and adds
     * no label.
     */
    val previousDayButton: @Composable (RowScope.() -> Unit) = { iconButton(R.drawable.f, contentDescription = stringResource(R.string.p)) }

    val nextDayButton: @Composable (RowScope.() -> Unit) = { iconButton(R.drawable.g, contentDescription = stringResource(R.string.l)) }
}
