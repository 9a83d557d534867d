/*
 * Reusable Glance row-content lambdas, each calling iconButton with a drawable and a string
 * resource label.
 */
package app.widget

import androidx.compose.runtime.Composable
import androidx.glance.layout.RowScope
import com.belvilio.bujo_homewidget.R

object WeekEventsComposables {
    val firstIconTextLambda: @Composable RowScope.() -> Unit = {
        iconButton(
            R.drawable.first_row_icon,
            text = stringResource(R.string.first_row_label)
        )
    }

    /**
     * Same shape as the first lambda, swapping in the second row's icon and label resources.
     */
    val secondIconTextLambda: @Composable RowScope.() -> Unit = {
        iconButton(
            R.drawable.second_row_icon,
            text = stringResource(R.string.second_row_label)
        )
    }


}
