/*
 * Serializable widget display settings; the defaults apply when fields are absent, and withChanges
 * builds a changed copy.
 */
package app.widget

import kotlinx.serialization.Serializable

/**
 * withChanges replaces title, frame id and preview with the values passed, even when they are
 * null.
 */
@Serializable
data class NotepadWidgetConfig(
    val notepadTitle: String? = "No pinned Page",
    val frameId: String? = "No frame selected",
    val framePreview: ImageContent? = null,
    val common: WidgetCommonOptions = WidgetCommonOptions()
) {
    // Keeps the current common options when none are given
    fun withChanges(
        notepadTitle: String?,
        frameId: String?,
        framePreview: ImageContent?,
        common: WidgetCommonOptions?
    ) = NotepadWidgetConfig(notepadTitle, frameId, framePreview, common ?: this.common)
}
