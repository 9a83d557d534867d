package app.widget

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Holds the MutableState, not its value, so each Content call reads the latest config.
 */
class StateContentLambda(val state: MutableState<WeekEventsWidgetConfig>) {
    @Composable
    fun Content() {
        Today(state.currentOptions)
    }
}

/** The common options of the config held in this state. */
val MutableState<WeekEventsWidgetConfig>.currentOptions: WidgetCommonOptions
    get() = value.common
