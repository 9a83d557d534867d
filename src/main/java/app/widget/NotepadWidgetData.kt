package app.widget

import kotlinx.serialization.Serializable

@Serializable
class NotepadWidgetData(
    /** The widget data stored in a Notepad model.*/
    val data: Notepad? = null,

    /** The frame of the widget. */
    val frame: NotepadWidgetFrame? = null,

    /** Whether a data fetching is happening. */
    val isFetching: Boolean? = null,

    /** Whether the data is stale and a refresh is necessary. */
    val needRefresh: Boolean? = null,
) {
    /**
     * Builds a new instance with only isFetching changed; this plain class has no generated
     * copy().
     */
    fun withFetching(isFetching: Boolean) = NotepadWidgetData(data, frame, isFetching, needRefresh)
}
