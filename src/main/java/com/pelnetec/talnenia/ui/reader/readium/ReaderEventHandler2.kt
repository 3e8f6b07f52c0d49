/*
 * Routes one of several reader callbacks, chosen by the kind fixed at construction, to
 * ReadiumReaderActivity. Each kind casts its single argument to the type it expects, and only kind
 * 1 returns something other than Unit. The kinds cover releasing a session that was not handed
 * off, looking up codes, logging frame and metrics events, drag ends, status-bar insets,
 * page-count refresh, bookmark sync feedback and filling theme fields. Any kind without its own
 * branch, including 2, takes the else branch.
 */
package com.pelnetec.talnenia.ui.reader.readium

import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.pelnetec.talnenia.R
import v9.Logger2 as AppLogger
import app.diagnostics2.LoggerHolder
import app.tts4.TtsConfig
import java.util.Locale

class ReaderEventHandler2(
    val activity: ReadiumReaderActivity,
    val kind: Int,
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        return when (kind) {
            0 -> {
                // Kind 0 releases the session with a fixed reason tag.
                val abandoned = p1 as ReadiumBookSession
                activity.releaseAbandonedSession(abandoned, "open_local_not_handed_off")
                Unit
            }
            1 -> {
                // Kind 1 lowercases with Locale.ROOT, so the lookup does not depend on the device
                // locale. Map keys must be lowercase, and a missing code gives null.
                val usfm = p1 as String
                val codes = activity.usfmCodeMap.value as Map<*, *>
                codes[usfm.lowercase(Locale.ROOT)] as String?
            }
            3 -> {
                // Kind 3 records phase, size, layer and the chrome transition flag as a
                // foreground-frame event.
                val frame = p1 as ReaderForegroundFrameReport
                // The sink skips the fields block while diagnostics are off.
                LoggerHolder.instance.captureWithContext(
                    "reader.foreground.frame",
                    activity.buildMetricsContext(activity.metricsSource, "foreground_frame"),
                ) { fields ->
                    fields["e_phase"] = frame.phase
                    fields["n_width"] = frame.width
                    fields["n_height"] = frame.height
                    fields["e_layer"] = frame.layer
                    fields["b_chrome_in_transition"] = frame.chromeInTransition
                }
                Unit
            }
            4 -> {
                // Kind 4 only checks the argument type; the endpoint itself is not passed to the
                // activity.
                p1 as DragEndpoint
                activity.handleDragEndpoint()
                Unit
            }
            5 -> {
                val visible = p1 as Boolean
                // Kind 5 keeps the top inset at 0 when root insets are not yet available. Nothing
                // is applied when there is no image view.
                var topInset = 0
                val imageView = activity.insetImageView
                if (imageView != null) {
                    val insets = ViewCompat.getRootWindowInsets(imageView)
                    if (insets != null) {
                        topInset = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
                    }
                    activity.applyStatusBarInset(imageView, visible, topInset)
                }
                Unit
            }
            6 -> {
                // Kind 6 ignores the value and lets the activity recount the pages.
                p1 as Int
                activity.refreshPageCount()
                Unit
            }
            7 -> {
                val result = p1 as ReadiumReaderActivity.SyncChangeKind
                // Kind 7 shows a toast only when a bookmark is added or deleted. A failure instead
                // logs a warning and notifies the activity.
                when (result) {
                    ReadiumReaderActivity.SyncChangeKind.ADDED -> activity.showToast(R.string.add_success)
                    ReadiumReaderActivity.SyncChangeKind.DELETED -> activity.showToast(R.string.delete_success)
                    ReadiumReaderActivity.SyncChangeKind.FAILED -> {
                        AppLogger.warn(
                            "ReadiumReaderActivity",
                            "[READER] \u4e0b\u62c9\u4e66\u7b7e\u64cd\u4f5c\u5931\u8d25\uff0c\u4e0d\u663e\u793a\u6210\u529f\u53cd\u9988",
                        )
                        activity.onPullBookmarkFailed()
                    }
                }
                Unit
            }
            8 -> {
                // Kind 8 fills the caller's map in place. b_app_light is true only when the app
                // theme resource is the light style.
                val map = p1 as MutableMap<String, Any?>
                map["e_bg"] = activity.readerTheme.storageValue
                map["b_reader_dark"] = activity.readerTheme.isDark()
                map["b_app_light"] = TtsConfig.getThemeResId() == R.style.AppTheme_light
                Unit
            }
            else -> {
                // The fallback copies every entry of the map into a page-count metrics event.
                val map = p1 as Map<String, Any?>
                LoggerHolder.instance.captureWithContext(
                    "reader.metrics.ready",
                    activity.buildMetricsContext(activity.metricsSource, "page_count"),
                ) { it.putAll(map) }
                Unit
            }
        }
    }
}
