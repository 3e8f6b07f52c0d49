package com.pelnetec.talnenia.ui.reader.readium

import android.graphics.RectF

/**
 * 跨页选择的检测结果：
 * - [rangeRect]：选择范围的矩形；
 * - [activeEndpointRect]：活动端点的矩形，可为空；
 * - [visibleRect]：选择范围的可见矩形，可为空；
 * - [dpr]：devicePixelRatio。
 */
internal data class CrossPageSelectionProbe(
    val rangeRect: RectF,
    val activeEndpointRect: RectF?,
    val visibleRect: RectF?,
    val dpr: Float,
)
