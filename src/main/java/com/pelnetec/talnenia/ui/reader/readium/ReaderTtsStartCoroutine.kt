/*
 * Starts text-to-speech playback of one chapter from the position the reader is currently showing.
 * It first probes the WebView with two scripts for the first and last readable text on screen and
 * reads the current locator. It then hands these to a capture task on the IO dispatcher and,
 * unless the probes were skipped or the start probe succeeded, narrows the start offset to the
 * visible page range. Finally it wires the reader activity to the shared TTS instance, sets the
 * activity's TTS state flags, starts playback and records the outcome. A null capture result stops
 * everything before any TTS state is touched.
 */
package com.pelnetec.talnenia.ui.reader.readium

import app.analytics.PlaybackFailure
import analytics.PlaybackStartedFields
import analytics.TelemetryHolder
import com.pelnetec.talnenia.R
import app.diagnostics2.DiagnosticContext
import app.diagnostics2.LogLevel2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import v9.Logger2
import direction.Publication
import app.sleeptimer.SleepTimerController
import ui.toast.ToastUtils
import tts.TtsSingleton
import app.tts2.TtsUiCoordinator
import app.reader5.ViewportSlice
import kotlin.math.roundToInt

/**
 * Implements suspend (CoroutineScope) -> Unit, which is the same type as a coroutine builder
 * block, so an instance can be passed straight to a launch-style call. The skipProbes flag
 * disables the locator query, both page scripts and the page-range polling.
 */
class ReaderTtsStartCoroutine(
    private val skipProbes: Boolean,
    private val webView: ReadiumHost,
    private val readerActivity: ReadiumReaderActivity,
    private val chapterHref: String,
    private val chapterIndex: Int,
    private val readerSettings: LegacyTextOffsetMapper,
    private val playbackListener: ViewportSlice,
    private val chapterContent: Publication,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Steps run in a fixed order: locator and probe scripts on the caller's context, capture on
     * IO, offset adjustment, then TTS wiring and playback. The wiring reads captureResult, so
     * capture must finish first.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // When probes are skipped, or getCurrentLocator throws or yields null, the last value held
        // by locatorFlow is used instead.
        val visibleLocator = (if (skipProbes) null else runCatching { webView.getCurrentLocator() }.getOrNull())
            ?: webView.locatorFlow.value
        // Probes the first readable text on the visible page.
        val startProbePayloadJson = if (skipProbes) null else runCatching {
            // The script tries a 5 x 6 grid of points weighted toward the top-left; for W = 400
            // the columns are 6, 16, 32, 88 and 200. A point is accepted only if
            // caretRangeFromPoint lands in a readable text node and the caret character renders
            // inside the viewport. It gathers text forward until there are 64 non-whitespace
            // characters or 80 nodes have been read. It returns JSON with the first 80 characters,
            // a prefix of up to 48 characters and prefixVisible for the 8 characters before the
            // caret. domText and domPrefix are built from every text node. If no point gives at
            // least 4 non-whitespace characters, it sorts the visible text rects by top, then
            // left, and probes those. Otherwise it returns ''.
            webView.evaluateScript(
                """
                (function(){
                  try {
                    var W = window.innerWidth, H = window.innerHeight;
                    var xs = [6, Math.round(W*0.04), Math.round(W*0.08), Math.round(W*0.22), Math.round(W*0.5)];
                    var ys = [6, Math.round(H*0.04), Math.round(H*0.12), Math.round(H*0.25), Math.round(H*0.4), Math.round(H*0.6)];
                    var pts = [];
                    for (var py = 0; py < ys.length; py++){
                      for (var px = 0; px < xs.length; px++){
                        pts.push([xs[px], ys[py]]);
                      }
                    }
                    function nextText(n, accept){
                      function step(x){
                        if (x.firstChild) return x.firstChild;
                        while (x){
                          if (x.nextSibling) return x.nextSibling;
                          x = x.parentNode;
                        }
                        return null;
                      }
                      var ok = accept || isReadableTextNode;
                      var c = step(n);
                      while (c){ if (ok(c)) return c; c = step(c); }
                      return null;
                    }
                    function prevText(n, accept){
                      function step(x){
                        if (x.previousSibling) {
                          x = x.previousSibling;
                          while (x && x.lastChild) x = x.lastChild;
                          return x;
                        }
                        return x ? x.parentNode : null;
                      }
                      var ok = accept || isReadableTextNode;
                      var c = step(n);
                      while (c){ if (ok(c)) return c; c = step(c); }
                      return null;
                    }
                    // 回锚锚点交给 Readium 在 body.textContent 上定位，须按文档序收全部文本节点取原文（可读文本丢块间空白与角标）；
                    // 上下文按 24 个非空白字符取（缩进不计入，上限 96 字），原生再截 highlight 16 / before 24
                    function isTextNode(n){ return n.nodeType === 3; }
                    function visibleCut(text, fromEnd){
                      var limit = Math.min(text.length, 96), cut = limit, seen = 0;
                      for (var step = 0; step < limit; step++){
                        var ch = text.charAt(fromEnd ? text.length - 1 - step : step);
                        if (!/\s/.test(ch) && ++seen >= 24){ cut = step + 1; break; }
                      }
                      return fromEnd ? text.substring(text.length - cut) : text.substring(0, cut);
                    }
                    function domText(node, offset){
                      var text = (node.textContent || '').substring(offset);
                      var current = node;
                      for (var guard = 0; text.replace(/\s+/g,'').length < 24 && guard < 80; guard++){
                        current = nextText(current, isTextNode);
                        if (!current) break;
                        text += current.textContent || '';
                      }
                      return visibleCut(text, false);
                    }
                    function domPrefix(node, offset){
                      var text = (node.textContent || '').substring(0, offset);
                      var current = node;
                      for (var guard = 0; text.replace(/\s+/g,'').length < 24 && guard < 80; guard++){
                        current = prevText(current, isTextNode);
                        if (!current || !document.body.contains(current)) break;
                        text = (current.textContent || '') + text;
                      }
                      return visibleCut(text, true);
                    }
                    function prefixText(node, offset){
                      var text = node.textContent || '';
                      var prefix = text.substring(Math.max(0, offset - 48), offset);
                      var current = node;
                      var guard = 0;
                      while (prefix.replace(/\s+/g,'').length < 16 && guard < 40){
                        guard++;
                        current = prevText(current);
                        if (!current) break;
                        text = current.textContent || '';
                        prefix = text.substring(Math.max(0, text.length - 48)) + prefix;
                      }
                      return prefix.substring(Math.max(0, prefix.length - 48));
                    }
                    function rangeVisible(node, start, end){
                      if (end <= start) return false;
                      try {
                        var range = document.createRange();
                        range.setStart(node, start);
                        range.setEnd(node, end);
                        var rects = range.getClientRects();
                        for (var j = 0; j < rects.length; j++){
                          var rect = rects[j];
                          if (rect.width > 0 && rect.height > 0 && rect.right >= 0 && rect.left <= W && rect.bottom >= 0 && rect.top <= H){
                            return true;
                          }
                        }
                      } catch (e) {}
                      return false;
                    }
                    function closestNonSelectable(n){
                      var e = n && n.nodeType === 1 ? n : (n ? n.parentElement : null);
                      while (e){
                        var tag = (e.tagName || '').toLowerCase();
                        if (tag === 'img' || tag === 'script' || tag === 'style') return e;
                        if (e.getAttribute && e.getAttribute('aria-hidden') === 'true') return e;
                        var type = e.getAttribute ? (e.getAttribute('epub:type') || e.getAttribute('type') || '') : '';
                        if (type.split(/\s+/).indexOf('noteref') >= 0) return e;
                        var role = e.getAttribute ? (e.getAttribute('role') || '') : '';
                        if (role === 'doc-noteref') return e;
                        var cls = e.getAttribute ? (e.getAttribute('class') || '').split(/\s+/) : [];
                        if (cls.indexOf('noteref') >= 0 || ((tag === 'a' || tag === 'sup') && cls.indexOf('footnote') >= 0)) return e;
                        e = e.parentElement;
                      }
                      return null;
                    }
                    function isReadableTextNode(n){
                      return n && n.nodeType === 3 && (n.textContent || '').trim().length > 0 && !closestNonSelectable(n);
                    }
                    // multicol 分页下页首空白区的 caretRangeFromPoint 会吸附到相邻列（视口外）字符的
                    // DOM 位置，把上一页尾字误当本页首字（pageStart 偏小）；候选 caret 字符须先验证渲染矩形在视口内。
                    function caretCharVisible(node, offset){
                      var len = (node.textContent || '').length;
                      if (!len) return false;
                      var i = Math.min(len - 1, Math.max(0, offset));
                      return rangeVisible(node, i, i + 1);
                    }
                    for (var i = 0; i < pts.length; i++){
                      var r = null;
                      try { r = document.caretRangeFromPoint(pts[i][0], pts[i][1]); } catch (e) {}
                      if (r && isReadableTextNode(r.startContainer) && caretCharVisible(r.startContainer, r.startOffset)){
                        var node = r.startContainer;
                        var acc = (node.textContent || '').substring(r.startOffset);
                        var prefix = prefixText(node, r.startOffset);
                        var prefixVisible = rangeVisible(node, Math.max(0, r.startOffset - 8), r.startOffset);
                        var g = 0;
                        while (acc.replace(/\s+/g,'').length < 64 && g < 80){
                          g++;
                          node = nextText(node);
                          if (!node) break;
                          acc += (node.textContent || '');
                        }
                        if (acc.replace(/\s+/g,'').length >= 4) return JSON.stringify({text: acc.substring(0, 80), prefix: prefix, prefixVisible: prefixVisible, domText: domText(r.startContainer, r.startOffset), domPrefix: domPrefix(r.startContainer, r.startOffset)});
                      }
                    }
                    function firstVisibleTextByRect(){
                      var candidates = [];
                      var walker = document.createTreeWalker(document.body, NodeFilter.SHOW_TEXT, {
                        acceptNode: function(n){
                          return isReadableTextNode(n) ? NodeFilter.FILTER_ACCEPT : NodeFilter.FILTER_REJECT;
                        }
                      });
                      var node;
                      while ((node = walker.nextNode())) {
                        try {
                          var range = document.createRange();
                          range.selectNodeContents(node);
                          var rects = range.getClientRects();
                          for (var i = 0; i < rects.length; i++) {
                            var rect = rects[i];
                            if (rect.width > 0 && rect.height > 0 && rect.right >= 0 && rect.left <= W && rect.bottom >= 0 && rect.top <= H) {
                              candidates.push({node: node, top: rect.top, left: rect.left, height: rect.height});
                            }
                          }
                        } catch (e) {}
                      }
                      candidates.sort(function(a, b){ return (a.top - b.top) || (a.left - b.left); });
                      for (var i = 0; i < candidates.length; i++) {
                        var c = candidates[i];
                        var startNode = c.node;
                        var startOffset = 0;
                        try {
                          var rr = document.caretRangeFromPoint(Math.max(0, c.left + 1), Math.max(0, c.top + Math.max(1, c.height / 2)));
                          if (rr && isReadableTextNode(rr.startContainer)) {
                            startNode = rr.startContainer;
                            startOffset = rr.startOffset;
                          }
                        } catch (e) {}
                        var acc = (startNode.textContent || '').substring(startOffset);
                        var prefix = prefixText(startNode, startOffset);
                        var prefixVisible = rangeVisible(startNode, Math.max(0, startOffset - 8), startOffset);
                        var current = startNode;
                        var guard = 0;
                        while (acc.replace(/\s+/g,'').length < 64 && guard < 80) {
                          guard++;
                          current = nextText(current);
                          if (!current) break;
                          acc += (current.textContent || '');
                        }
                        if (acc.replace(/\s+/g,'').length >= 4) {
                          return {text: acc.substring(0, 80), prefix: prefix, prefixVisible: prefixVisible, domText: domText(startNode, startOffset), domPrefix: domPrefix(startNode, startOffset)};
                        }
                      }
                      return null;
                    }
                    var fallback = firstVisibleTextByRect();
                    if (fallback) return JSON.stringify(fallback);
                  } catch (e) {}
                  return '';
                })();
                """.trimIndent(),
            )
        }.getOrNull()

        // Probes the last readable text at the bottom of the visible page.
        val visibleBottomProbePayloadJson = if (skipProbes) null else runCatching {
            // The grid scans right to left and from H - 8 upward to 0.52 H. Of all visible
            // readable caret hits, it keeps the one furthest along in document order, compared
            // with compareBoundaryPoints. bottomText then takes up to 72 characters ending with
            // the caret character. For offset 10, end is 11 and it takes substring(0, 11). It
            // walks back through readable nodes until it has 24 non-whitespace characters or has
            // taken 60 steps, and keeps the last 96 characters. The result is JSON {text} when it
            // has at least 4 non-whitespace characters, otherwise ''. Exceptions from
            // evaluateScript become null through runCatching.
            webView.evaluateScript(
                """
                (function(){
                  try {
                    var W = window.innerWidth, H = window.innerHeight;
                    var xs = [Math.round(W*0.92), Math.round(W*0.72), Math.round(W*0.5), Math.round(W*0.28), Math.round(W*0.08)];
                    var ys = [H - 8, Math.round(H*0.94), Math.round(H*0.88), Math.round(H*0.78), Math.round(H*0.66), Math.round(H*0.52)];
                    function prevText(n){
                      function step(x){
                        if (x.previousSibling) {
                          x = x.previousSibling;
                          while (x && x.lastChild) x = x.lastChild;
                          return x;
                        }
                        return x ? x.parentNode : null;
                      }
                      var c = step(n);
                      while (c){ if (isReadableTextNode(c)) return c; c = step(c); }
                      return null;
                    }
                    function closestNonSelectable(n){
                      var e = n && n.nodeType === 1 ? n : (n ? n.parentElement : null);
                      while (e){
                        var tag = (e.tagName || '').toLowerCase();
                        if (tag === 'img' || tag === 'script' || tag === 'style') return e;
                        if (e.getAttribute && e.getAttribute('aria-hidden') === 'true') return e;
                        var type = e.getAttribute ? (e.getAttribute('epub:type') || e.getAttribute('type') || '') : '';
                        if (type.split(/\s+/).indexOf('noteref') >= 0) return e;
                        var role = e.getAttribute ? (e.getAttribute('role') || '') : '';
                        if (role === 'doc-noteref') return e;
                        var cls = e.getAttribute ? (e.getAttribute('class') || '').split(/\s+/) : [];
                        if (cls.indexOf('noteref') >= 0 || ((tag === 'a' || tag === 'sup') && cls.indexOf('footnote') >= 0)) return e;
                        e = e.parentElement;
                      }
                      return null;
                    }
                    function isReadableTextNode(n){
                      return n && n.nodeType === 3 && (n.textContent || '').trim().length > 0 && !closestNonSelectable(n);
                    }
                    function bottomText(node, offset){
                      var text = node.textContent || '';
                      var end = Math.min(text.length, Math.max(0, offset) + 1);
                      var acc = text.substring(Math.max(0, end - 72), end);
                      var current = node;
                      var guard = 0;
                      while (acc.replace(/\s+/g,'').length < 24 && guard < 60){
                        guard++;
                        current = prevText(current);
                        if (!current) break;
                        text = current.textContent || '';
                        acc = text.substring(Math.max(0, text.length - 72)) + acc;
                      }
                      return acc.substring(Math.max(0, acc.length - 96));
                    }
                    // multicol 分页下，页尾空白区的 caretRangeFromPoint 会吸附到下一列（视口外）
                    // 首字符的 DOM 位置，把下一页首字误当本页尾字（实测把「益」并进探针文本 → pageEnd 多 1 →
                    // 锚点在下一页被误判在本页）。候选 caret 字符必须先验证其渲染矩形确实落在当前视口内。
                    function caretCharVisible(node, offset){
                      try {
                        var text = node.textContent || '';
                        if (!text.length) return false;
                        var i = Math.min(text.length - 1, Math.max(0, offset));
                        var range = document.createRange();
                        range.setStart(node, i);
                        range.setEnd(node, i + 1);
                        var rect = range.getBoundingClientRect();
                        return rect.width > 0 && rect.right > 0 && rect.left < W && rect.bottom > 0 && rect.top < H;
                      } catch (e) { return false; }
                    }
                    // 页底留白也可能吸附到本页首行；可见不代表最靠后的正文，须按 DOM 顺序比较全部候选。
                    var last = null;
                    for (var yi = 0; yi < ys.length; yi++){
                      for (var xi = 0; xi < xs.length; xi++){
                        var r = null;
                        try { r = document.caretRangeFromPoint(xs[xi], ys[yi]); } catch (e) {}
                        if (r && isReadableTextNode(r.startContainer) && caretCharVisible(r.startContainer, r.startOffset)){
                          if (!last || r.compareBoundaryPoints(Range.START_TO_START, last) > 0) last = r.cloneRange();
                        }
                      }
                    }
                    if (last){
                      var text = bottomText(last.startContainer, last.startOffset);
                      if (text.replace(/\s+/g,'').length >= 4) return JSON.stringify({text: text});
                    }
                  } catch (e) {}
                  return '';
                })();
                """.trimIndent(),
            )
        }.getOrNull()

        // PageSearchTask is the suspend block run on Dispatchers.IO. Both probe payloads, which
        // are null when skipped or failed, and the locator go in. The chapter XML, text and all
        // the offsets used below come back out.
        val captureResult = withContext(
            Dispatchers.IO,
            PageSearchTask(
                readerSettings = readerSettings,
                chapterHref = chapterHref,
                readerActivity = readerActivity,
                skipProbes = skipProbes,
                playbackListener = playbackListener,
                startProbePayloadJson = startProbePayloadJson,
                visibleBottomProbePayloadJson = visibleBottomProbePayloadJson,
                visibleLocator = visibleLocator,
            ),
        )

        // A null result returns early. The TTS service is not started, no listener is added and no
        // TTS state flag changes.
        if (captureResult == null) {
            // Clears the reason keys recorded for TTS_CURRENT by passing an empty set. It is
            // skipped silently when budgetedCache is null.
            readerActivity.budgetedCache?.setReasonKeys(ReaderTaskKind.TTS_CURRENT, emptySet())
            Logger2.warn(tag = "ReadiumReaderActivity", message = "[READER] TTS 章节文本为空 href=$chapterHref")
            // The user sees a short toast and then the failure state, both using the empty-chapter
            // outcome.
            ToastUtils.showShortToast(R.string.tts_playback_empty_chapter_tip)
            // CONTENT_UNAVAILABLE is the failure kind for this path. A failed playback start below
            // uses ACCESS_DENIED instead.
            readerActivity.showPlaybackFailure(PlaybackFailure.CONTENT_UNAVAILABLE)
            return
        }

        val rawChapterXml = captureResult.chapterXml
        val rawChapterText = captureResult.chapterText
        // A negative value is treated below as "no probed start", so the page range start can
        // stand in for it.
        val startProbeStartOffset = captureResult.startOffset
        // When probes are skipped, or the JS start probe was used, the raw offset is trusted as
        // is. Only the other path polls for the page range and may move it.
        val startProbePageStartOffset = if (skipProbes || captureResult.usedStartProbe) {
            startProbeStartOffset
        } else {
            // Waits up to 12 x 80 ms until the visible page range belongs to this chapter.
            var pageRange = withContext(Dispatchers.IO, ReaderCoroutine2(readerActivity, null, 10))
            // Counts the extra polls only, so the page range is requested at most 13 times in
            // total.
            var retryCount = 0
            // A null range counts as a mismatch, so polling also continues while no range is
            // available yet.
            while (pageRange?.first != chapterHref && retryCount < 12) {
                // The 80 ms pause between polls gives the visible page range time to reach this
                // chapter.
                delay(80L)
                // Later polls pass 9 where the first call passed 10. Both run on IO like the
                // capture.
                pageRange = withContext(Dispatchers.IO, ReaderCoroutine2(readerActivity, null, 9))
                retryCount++
            }
            // After the retries run out, a range that still belongs to another chapter is dropped,
            // and the raw offset is kept.
            val chapterCache = pageRange?.takeIf { it.first == chapterHref }
            if (chapterCache == null) {
                startProbeStartOffset
            } else {
                // second and third are read as the start and end offsets of the visible page
                // within this chapter.
                val cacheSearchStart = chapterCache.second
                val cacheSearchEnd = chapterCache.third
                // A non-negative bottom offset that falls before the page start shows the page
                // range does not match what is on screen.
                val bottomProbeEndOffset = captureResult.visibleBottomProbeEndOffset
                // Falls back to the page start, or clamps the probed offset into the visible page range.
                if (startProbeStartOffset < 0) {
                    // With no probed start, the page start is used only if the range is valid and
                    // the bottom probe does not lie before it. For example, range 100..400 with
                    // bottom -1 gives 100, while bottom 80 keeps -1.
                    if (cacheSearchStart < 0 || cacheSearchEnd < cacheSearchStart ||
                        (bottomProbeEndOffset >= 0 && bottomProbeEndOffset < cacheSearchStart)
                    ) startProbeStartOffset else cacheSearchStart
                } else if (cacheSearchStart < 0 || cacheSearchEnd < cacheSearchStart ||
                    (bottomProbeEndOffset >= 0 && bottomProbeEndOffset < cacheSearchStart && startProbeStartOffset <= bottomProbeEndOffset)
                ) {
                    // An invalid range keeps the raw offset. So does a bottom offset before the
                    // page start with the raw start at or before it. For example, raw 50, bottom
                    // 80 and page 100..400 gives 50.
                    startProbeStartOffset
                } else {
                    // Clamps into the page. With page 100..400, raw 50 becomes 100, raw 500
                    // becomes 400 and raw 250 stays 250.
                    startProbeStartOffset.coerceIn(cacheSearchStart, cacheSearchEnd)
                }
            }
        }
        // The TTS singleton is initialized with the application context before playback.
        TtsSingleton.init2(readerActivity.applicationContext)
        // The flag is set before the callback is added, so the same activity registers its
        // callback with the shared instance only once.
        if (!readerActivity.listenerRegistered) {
            readerActivity.listenerRegistered = true
            val ttsInstance = TtsSingleton.requireInstance()
            val ttsCallback = readerActivity.ttsCallback
            // notifyListenerAdded comes after the add, so the instance already holds the callback
            // when it is told about it.
            ttsInstance.listeners.add(ttsCallback)
            ttsInstance.notifyListenerAdded(ttsCallback)
        }
        // preferBindOnly selects ServiceStartMode.NONE; every other case uses START_AND_BIND.
        // "tts_start" is passed as the reason.
        readerActivity.startTtsService(if (readerActivity.preferBindOnly) ServiceStartMode.NONE else ServiceStartMode.START_AND_BIND, "tts_start")
        // The toolbar handle and sleep timer listener are attached once and guarded by
        // ttsHostAttached. This keeps repeated starts from adding duplicate sleep listeners.
        if (!readerActivity.ttsHostAttached) {
            TtsUiCoordinator.readerHandle = readerActivity.readerToolbarHandler
            SleepTimerController.listeners.add(readerActivity.sleepListener)
            readerActivity.ttsHostAttached = true
        }
        // The state flags move to active before startPlayback runs. They are set even when
        // playback later returns false.
        readerActivity.ttsPending = false
        readerActivity.ttsIdle = false
        readerActivity.ttsActive = true
        // The reader bars are hidden as soon as playback is being started.
        readerActivity.setReaderBarsVisible(false)
        // An empty resolved title falls back to the reading-order title at chapterIndex. An index
        // out of range or a missing title gives an empty string.
        val chapterTitle = readerActivity.resolveChapterText(chapterHref).ifEmpty {
            chapterContent.manifest.readingOrder.getOrNull(chapterIndex)?.title.orEmpty()
        }
        val useJsProbe = captureResult.usedStartProbe
        val jsSnapBackwardAllowed = captureResult.jsSnapBackwardAllowed
        // The flag is 8 only when the JS start probe was used and backward snapping is allowed,
        // otherwise 0.
        val startSnapFlag = if (useJsProbe && jsSnapBackwardAllowed) 8 else 0
        val ttsInstance = TtsSingleton.requireInstance()
        // The current book and file are set on the instance before startPlayback is called.
        ttsInstance.setCurrentBook(readerActivity.bookRef, readerActivity.fileId)
        // Passes the adjusted start offset together with the bottom offset from the capture, not a
        // recomputed one. The masked ranges, soft line breaks and page snapshot from the capture
        // are passed unchanged.
        val playbackStarted = ttsInstance.startPlayback(
            readerActivity.bookId,
            chapterIndex,
            0,
            rawChapterXml,
            rawChapterText,
            chapterTitle,
            startProbePageStartOffset,
            captureResult.visibleBottomProbeEndOffset,
            startSnapFlag,
            true,
            captureResult.bibleLinkSpeeches,
            captureResult.softLineBreakOffsets,
            captureResult.maskedRanges,
            captureResult.pageTextSnapshot,
            captureResult.pageTtsContinuation,
        )
        // Telemetry is logged only when playback started and the event sink is enabled.
        if (playbackStarted) {
            val telemetry = TelemetryHolder.telemetry
            val bookId = readerActivity.bookId
            val fileId = readerActivity.fileId
            // The engine id is passed as a function reference, so PlaybackStartedFields reads it
            // itself instead of receiving a fixed value.
            val engineIdProvider = TtsSingleton::currentEngineIdOrNull
            val speedProvider = readerActivity.readerSettings::speed
            if (telemetry.eventSink.enabled) {
                // Speed is turned into a whole percent. For example, 1.234 gives 123.4, which
                // rounds to 123, and 0.875 gives 87.5, which rounds to 88.
                val speedPercent = (speedProvider() * 100).roundToInt()
                telemetry.eventSink.log(
                    event = "tts.playback.started",
                    level = LogLevel2.INFO,
                    context = DiagnosticContext(bookId = bookId, fileId = fileId),
                    fields = PlaybackStartedFields(telemetry, engineIdProvider, speedPercent, 1),
                )
            }
        } else {
            // A false return from startPlayback is reported as ACCESS_DENIED. Execution then
            // continues to the calls below.
            readerActivity.showPlaybackFailure(PlaybackFailure.ACCESS_DENIED)
        }
        // This call and the ones after it run whether or not playback started.
        readerActivity.notifyChapterStart(chapterIndex, true)
        readerActivity.logTtsEvent("tts_start")
        // The foreground state is taken from the activity's current playback state at this point,
        // after startPlayback has returned.
        readerActivity.setTtsForegroundState(ReadiumReaderActivity.currentPlaybackState())
        // The log records the adjusted start beside the raw probe offset, the JS probe flags, the
        // snap value and the bottom offset, so the two start values can be compared.
        Logger2.info(
            tag = "ReadiumReaderActivity",
            message = "[READER] TTS 起播 chapterIndex=$chapterIndex pageStartOffset=$startProbePageStartOffset" +
                "(raw=$startProbeStartOffset js=${captureResult.usedStartProbe} jsSnapAllowed=$jsSnapBackwardAllowed" +
                " snap=$startSnapFlag jsTextLen=${captureResult.startProbeTextLength}" +
                " jsPrefixLen=${captureResult.startProbePrefixLength}" +
                " jsPrefixVisible=${captureResult.startProbePrefixVisible}" +
                " bottomProbe=${captureResult.visibleBottomProbeEndOffset}) href=$chapterHref",
        )
    }
}
