package app.tts2

/**
 * 简单选项
 */
data class SimpleOptionItem(
    val key: String,
    val label: String,
    val isSelected: Boolean,
    val isLocked: Boolean
)
