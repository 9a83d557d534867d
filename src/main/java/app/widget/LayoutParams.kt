package app.widget

class LayoutParams(
    val count: Int,
    val index: Int,
    val maxItems: Int = Int.MAX_VALUE,
    val visible: Boolean = true,
)

/** Sample entries' style: 14sp text, 4dp padding, one line. */
val defaultStyle = LayoutParams(count = 14, index = 4, maxItems = 1)
