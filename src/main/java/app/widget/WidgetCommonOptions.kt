package app.widget

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so stored JSON missing a key still decodes.
 */
@Serializable
data class WidgetCommonOptions(
    /**
    * 透明度：0f..1f
    */
    val opacity: Float = 1.0f,

    /**
    * 字号缩放，默认 1.0f
    */
    val textScale: Float = 1.0f,

    /**
    * 文本颜色：ARGB Long，形如 0xFF_RRGGBB
    */
    val textColor: Long = 0xFF000000,

    /**
    * 是否显示手写笔记
    */
    val showHandwritingNote: Boolean = true,

    /**
    * 背景颜色：ARGB Long
    */
    val backgroundColor: Long = 0xFFFFFFFF,
)
