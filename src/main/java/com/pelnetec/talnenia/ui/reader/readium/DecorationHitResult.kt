package com.pelnetec.talnenia.ui.reader.readium

/**
 * 装饰（高亮）命中结果：分组、装饰 id、命中矩形的四条边与命中点坐标。
 */
internal data class HitResult(
    val group: String,
    val decorationId: String?,
    val rectLeft: Float,
    val rectTop: Float,
    val rectRight: Float,
    val rectBottom: Float,
    val pointX: Float,
    val pointY: Float,
)
