package app.widget

import androidx.compose.runtime.Composable
import androidx.glance.layout.RowScope
import com.belvilio.bujo_homewidget.R

/**
 * Shared composable lambdas of the day tasks widget.
 */
object DayTasksComposableSingletons {
    val lambda1: @Composable () -> Unit = { needRefreshOverlay() }

    /**
     * Each val holds one lambda instance, so every caller shares the same object.
     */
    val lambda2: @Composable (RowScope.() -> Unit) = { iconButton(R.drawable.f, contentDescription = stringResource(R.string.p)) }

    val lambda3: @Composable (RowScope.() -> Unit) = { iconButton(R.drawable.g, contentDescription = stringResource(R.string.l)) }
}
