/*
 * Keeps composable lambdas as properties of one object, so each is built once and reused. Two draw
 * a 24dp icon with a localized description inside a Row, from the primary and the secondary
 * resources, and a third shows the config widget for a newly built config.
 */
package app.widget

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.belvilio.bujo_homewidget.R

object ComposableSingletons {
    val weekIconLambda: @Composable RowScope.() -> Unit = {
        Image(
            painter = painterResource(R.drawable.week_button_icon),
            contentDescription = stringResource(R.string.week_button_label),
            modifier = Modifier.size(24.dp),
        )
    }

    val weekIconLambda2: @Composable RowScope.() -> Unit = {
        Image(
            painter = painterResource(R.drawable.week_button_icon_secondary),
            contentDescription = stringResource(R.string.week_button_label_secondary),
            modifier = Modifier.size(24.dp),
        )
    }

    val pickerLambda: @Composable () -> Unit = {
        val config = WeekEventsWidgetConfig()
        showConfigWidget(config) { }
    }
}

/**
 * Runs the primary icon lambda with this RowScope as its receiver.
 */
@Composable
fun RowScope.weekIcon() = ComposableSingletons.weekIconLambda(this)
