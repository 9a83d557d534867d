package app.widget

class LayoutParams(
    val count: Int,
    val index: Int,
    val maxItems: Int = Int.MAX_VALUE,
    val visible: Boolean = true,
)
