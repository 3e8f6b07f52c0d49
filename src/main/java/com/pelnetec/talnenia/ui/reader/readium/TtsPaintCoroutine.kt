package com.pelnetec.talnenia.ui.reader.readium

import app.navigator.Decoration

/**
 * Marks a TTS paint generation in the page, applies the "wd-tts" decorations and waits for the paint.
 */
internal suspend fun paintTts(activity: ReadiumReaderActivity, paintGeneration: Long, pageIds: ArrayList<Any?>, bridge: ReaderNavigator, payload: ArrayList<Decoration>) {
    // The generation and page ids are stored before any paint starts, so the wait below checks
    // this generation.
    activity.pendingTtsPaintGeneration = paintGeneration
    activity.pendingTtsPaintPageIds = pageIds
    // The page is flagged pending with the same generation number the script returns.
    activity.evaluateScript("""
        (function(){
          var root = document.documentElement;
          root.dataset.wdTtsPaintGeneration = '$paintGeneration';
          root.dataset.wdTtsPaintPending = '1';
          return $paintGeneration;
        })();
        """.trimIndent())
    bridge.applyDecorations(payload, "wd-tts")
    activity.awaitTtsPaint(paintGeneration, pageIds)
}
