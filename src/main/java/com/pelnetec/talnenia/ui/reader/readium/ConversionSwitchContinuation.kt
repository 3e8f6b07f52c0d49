/*
 * Switches the simplified/traditional display. It saves the new display_mode on the IO dispatcher,
 * logs the change, shows a toast and recreates the activity. The preference write finishes before
 * recreate starts.
 */
package com.pelnetec.talnenia.ui.reader.readium

import com.pelnetec.talnenia.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import v9.Logger2 as AppLogger
import ui.toast.ToastUtils

internal suspend fun ReadiumReaderActivity.runConversionSwitch(
    from: Int,
    to: Int,
    originalDisplayMode: Int,
) {
    withContext(Dispatchers.IO) { SharedPrefUtils.setInt("display_mode", to) }
    AppLogger.log("ReadiumReaderActivity", "[READER] 简繁切换 display=$from -> $to")
    // The restored-original tip shows only when the target mode equals originalDisplayMode.
    ToastUtils.showShortToast(
        if (to == originalDisplayMode) {
            R.string.tip_restored_original_reading
        } else {
            R.string.tip_simplified_traditional_conversion_in_use
        },
    )
    runReaderRecreate { recreate() }
}
