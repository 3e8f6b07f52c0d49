package app.search

/**
 * 表示原文中一段连续的片段。
 */
class Span(
    val start: Int,
    val end: Int,
    val text: String,
)
