/*
 * Holds the reader's ThemePalette in a MutableStateFlow seeded with initial and exposes it
 * read-only through state, alongside a paused flag and a Handler on the main looper.
 */
package com.pelnetec.talnenia.ui.reader.readium

import android.app.Activity
import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import app.constants.ThemePalette

/**
 * 阅读页状态持有器：保存当前 [ThemePalette] 的状态流与主线程 Handler。
 */
internal class ReaderStateHolder(
    private val activity: Activity,
    initial: ThemePalette,
    private val host: ReaderHost,
) {
    private var paused = false

    private val stateFlow: MutableStateFlow<ThemePalette> =
        MutableStateFlow(initial)
    val state: StateFlow<ThemePalette> = stateFlow.asStateFlow()

    private val mainHandler = Handler(Looper.getMainLooper())
}
