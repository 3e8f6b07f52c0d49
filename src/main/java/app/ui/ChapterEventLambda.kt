/*
 * Wraps two different callbacks in one single-argument function, and the constructor used decides
 * which: the paint constructor sets kind 0 and the timing constructor sets kind 1. On invoke, kind
 * 0 treats the argument as a canvas and draws the stored paints. Any other kind treats the
 * argument as a mutable string map and writes chapter and playback fields into it. An argument
 * that does not match the kind makes the casts throw ClassCastException.
 */
package app.ui

import app.layout.Canvas2
import app.layout.Paint2
import app.player.PlayerState
import tts.TimingTag
import tts.TtsPlaybackController
import kotlin.jvm.functions.Function1
import java.util.Locale

class ChapterEventLambda : Function1<Any?, Any> {
    val kind: Int
    val chapter: Int
    val targetChapter: Int
    val primary: Any?
    val secondary: Any?

    constructor(chapter: Int, targetChapter: Int, primary: Paint2?, secondary: Paint2?) {
        this.kind = 0
        this.chapter = chapter
        this.targetChapter = targetChapter
        this.primary = primary
        this.secondary = secondary
    }

    constructor(chapter: Int, targetChapter: Int, primary: TimingTag, secondary: TtsPlaybackController) {
        this.kind = 1
        this.chapter = chapter
        this.targetChapter = targetChapter
        this.primary = primary
        this.secondary = secondary
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?): Any = when (kind) {
        0 -> {
            val primaryPaint = primary as Paint2?
            val chapterValue = chapter
            val secondaryPaint = secondary as Paint2?
            val targetValue = targetChapter
            val canvas = p1 as Canvas2
            // Each paint is optional, so a null paint is skipped; with both null, the canvas is
            // left untouched.
            if (primaryPaint != null) {
                Canvas2.drawPaint(canvas, primaryPaint, 0, chapterValue)
            }
            if (secondaryPaint != null) {
                // The secondary paint is drawn with targetChapter rather than chapter.
                Canvas2.drawPaint(canvas, secondaryPaint, 0, targetValue)
            }
            Unit
        }
        else -> {
            val chapterValue = chapter
            val targetValue = targetChapter
            val timing = primary as TimingTag
            val playback = secondary as TtsPlaybackController
            val map = p1 as MutableMap<String, Any?>
            val decision = timing
            val state: PlayerState = playback.player.state
            val paused = playback.pauseRequested
            // putAll replaces any existing entries under these five keys. The state name is
            // lowercased with Locale.ROOT, so the value does not vary with the device locale.
            map.putAll(
                mapOf(
                    "n_chapter" to chapterValue,
                    "n_target_chapter" to targetValue,
                    "e_decision" to decision.wireName,
                    "e_state" to state.name.lowercase(Locale.ROOT),
                    "b_pause_requested" to paused,
                ),
            )
            Unit
        }
    }
}
