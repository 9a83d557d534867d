/*
 * Keeps the monthly calendar widget's composable lambdas as single shared instances: a refresh
 * overlay, month buttons in a row scope and an empty placeholder.
 */
package app.widget

import androidx.compose.runtime.Composable
import androidx.glance.layout.RowScope
import com.belvilio.bujo_homewidget.R

/**
 * Shared composable lambdas of the monthly calendar widget.
 */
object MonthlyCalendarComposableSingletons {
    val needRefreshContent: @Composable () -> Unit = { needRefreshOverlay() }

    val previousMonthButton: @Composable (RowScope.() -> Unit) = { iconButton(R.drawable.f, contentDescription = stringResource(R.string.q)) }

    val nextMonthButton: @Composable (RowScope.() -> Unit) = { iconButton(R.drawable.g, contentDescription = stringResource(R.string.m)) }

    /**
     * It draws nothing, for slots that need content but show none.
     */
    val emptyContent: @Composable () -> Unit = {}
}
