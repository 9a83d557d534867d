package app.widget

class LayoutParams(
    val fontSize: Int,
    val padding: Int,
    val maxLines: Int = Int.MAX_VALUE,
    val visible: Boolean = true,
)

/** Sample entries' style: 14sp text, 4dp padding, one line. */
val defaultStyle = LayoutParams(fontSize = 14, padding = 4, maxLines = 1)
