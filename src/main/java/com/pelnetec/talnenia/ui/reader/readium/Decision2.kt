package com.pelnetec.talnenia.ui.reader.readium

/**
 * 决策结果：状态 + 收尾动作。
 */
internal data class Decision2(val state: ReaderUiState, val effect: ReaderEffect)
