/*
 * Paints text-to-speech sentence highlights in the reader's web view and decides whether the page
 * should follow the spoken sentence. Two JavaScript probes sample caret positions near the
 * top-left and bottom-right of the viewport. They return JSON holding text around the first and
 * last visible readable characters. searchPageHighlight combines that probe text with the scanned
 * offset range on a background dispatcher and builds a plan. The plan's sentence locators become
 * decorations, painted through a generation check. Its flags then choose between deferring for an
 * overlay, navigating to the follow locator, stepping backward for a carry-over, or scheduling a
 * delayed page turn.
 */
package com.pelnetec.talnenia.ui.reader.readium

import analytics.AnalyticsEvent
import app.analytics.SyncScope
import app.diagnostics2.DiagnosticContext
import app.diagnostics2.LoggerHolder
import direction.ChapterItem
import direction.Locator
import direction.Publication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import layout.LayoutMode
import v9.Logger2 as AppLogger
import app.navigator.Decoration
import navigator.DecorationStyle

/**
 * Samples a 5×6 grid of points that runs from the top-left edge toward the middle, row by row. It
 * accepts the first caret that lands in a readable text node whose character is rendered inside
 * the viewport. Readable means not inside img, script or style, not aria-hidden, and not in
 * note-reference markup. From that caret it builds: up to 80 characters of text forward, stopping
 * once 64 non-whitespace characters are reached; a prefix of at most 48 characters; whether the 8
 * preceding characters are visible; and domText/domPrefix over all text nodes. When no grid point
 * qualifies, visible rectangles are sorted top-down and left-right, then the same extraction runs.
 * Errors return an empty string.
 */
private const val FIRST_SCRIPT = """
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
"""

/**
 * Mirrors the top probe for the page end, using a 5×6 grid that starts at the bottom-right and
 * moves up and left. Every caret whose character has a visible bounding rectangle is kept as a
 * candidate. compareBoundaryPoints then picks the latest one in document order, so a later grid
 * point that snapped to an earlier line cannot win. Example: carets at offsets 40 and 12 of the
 * same node give 40. bottomText ends one character after that caret and extends backward to 24
 * non-whitespace characters. It returns the last 96 characters, or an empty string when fewer than
 * 4 non-whitespace characters remain.
 */
private const val SECOND_SCRIPT = """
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
"""

/**
 * generation tags this request; it is passed to runIfLatest and put into every decoration id.
 * scanStart..scanEnd is handed to the planner and also drives the carry-over guard and the
 * page-turn delay. When allowFollow is false, the function paints, notifies the page change, and
 * passes the follow locator to onNoFollow.
 */
internal suspend fun ReadiumReaderActivity.highlightTtsSentences(
    allowFollow: Boolean,
    logKey: DiagnosticContext,
    generation: Long,
    href: String,
    chapter: Int,
    scanStart: Int,
    scanEnd: Int,
    followPolicy: ReadiumReaderActivity.FollowPolicy,
    onNoFollow: (suspend (ReadiumHost, Locator, DiagnosticContext) -> Unit)?,
    owner: ReadiumHost,
    publication: Publication,
    chapterItem: ChapterItem,
) {
    // An inactive reader gets no probing at all, but TTS state is still cleared so nothing from
    // the previous pass remains.
    if (!isReaderActive) {
        clearTtsState()
        return
    }
    // The previous pass's TTS state is cleared before probing, so the early return on a missing
    // plan also leaves it cleared.
    clearTtsState()
    // Fixed layout turns following off. No probe script runs then, and the planner receives null
    // for both probe strings.
    val follow = allowFollow && layoutConfig().mode != LayoutMode.FIXED
    // Text at the top and bottom of the visible page, probed in the web view
    val pendingText = if (follow) {
        // A script exception becomes null through runCatching, as does a null host. An empty
        // string means the script found no qualifying text.
        runCatching {
            host?.evaluateScript(FIRST_SCRIPT)
        }.getOrNull()
    } else null
    // Same null handling as the top probe; this probe's JSON carries only a text field.
    val bottomText = if (follow) {
        runCatching {
            host?.evaluateScript(SECOND_SCRIPT)
        }.getOrNull()
    } else null
    // The plan is built on Dispatchers.Default. A null plan is logged and the function returns
    // without painting or notifying a page change.
    val plan = withContext(Dispatchers.Default) {
        searchPageHighlight(
            this@highlightTtsSentences,
            href,
            scanStart,
            scanEnd,
            publication,
            chapterItem,
            pendingText,
            bottomText,
            followPolicy
        )
    } ?: run {
        LoggerHolder.logger.log("reader.decoration.match", logKey) { "no highlight plan" }
        return
    }
    val followTarget = plan.followLocator
    val sentenceLocators = plan.sentenceLocators
    // The reader can stop while the plan is computed off the main thread, so activity is checked
    // again before decorations or navigation state change.
    if (!isReaderActive) {
        clearTtsState()
        return
    }
    // pendingLocatorText survives only a final-page carry-over. The carry-over branch below may
    // set it to the follow target's href just before stepping backward.
    if (allowFollow && !plan.finalPageCarryOverTurn) {
        pendingLocatorText = null
    }
    val stableFixedLayout = (publicationProfile?.mode == LayoutMode.FIXED)
    // Fixed-layout publications keep the light tint even under a dark theme.
    val useDark = currentTheme().isDark() && !stableFixedLayout
    // Both colours carry an alpha byte of 0x80, which is 128 of 255, so the tint is about half
    // opaque.
    val color = if (useDark) 0x80784223.toInt() else 0x80FED7AA.toInt()
    // Ids join generation and index. For example, generation 7 with three locators gives
    // tts-sentence-7-0, -1 and -2. The hyphen keeps ids from different generations distinct.
    val decorations = sentenceLocators.mapIndexed { index, locator ->
        Decoration(
            id = "tts-sentence-$generation-$index",
            locator = locator,
            style = DecorationStyle(tint = color, isActive = false)
        )
    }
    LoggerHolder.logger.log("reader.decoration.match", logKey) { plan.toString() }
    LoggerHolder.logger.log("reader.decoration.request", logKey) {
        "decorations=${decorations.size} segments=${plan.sentenceLocators.size}"
    }
    // The paint runs inside runIfLatest with this generation. The returned flag chooses between
    // tagging the decorations and logging them as stale.
    val applied = speechServiceHub.runIfLatest(generation) {
        paintTtsSentences(generation, decorations.map { item -> item.id }, owner, decorations)
    }
    if (applied) {
        // The tag is recorded only when the paint block actually ran.
        applyDecorationTag(logKey, "wd-tts", href)
    } else {
        LoggerHolder.logger.log("reader.decoration.stale", logKey) { "decoration stale" }
    }
    AppLogger.debug(
        "ReadiumReaderActivity",
        """[READER] TTS 句高亮应用 chapter=$chapter offset=[$scanStart..$scanEnd] decorationApplied=$applied generation=$generation allowFollow=$allowFollow forceFollow=${followPolicy.forceFollow} needFollow=${plan.needFollow} cross=${plan.isCrossPage} finalCarryOver=${plan.finalPageCarryOverTurn} initialCarryOver=${plan.initialPageHeadCarryOverTurn} page=[${plan.pageStart}..${plan.pageEnd}] exact=${plan.usesExactPageWindow} estimated=[${plan.estimatedPageStart}..${plan.estimatedPageEnd}] probes=[${plan.topProbePageStart}..${plan.bottomProbePageEnd}] segments=${plan.sentenceLocators.size} suspended=$ttsFollowPending"""
    )
    // A closing reader still gets paint and logs, but no follow, no page-change notification, and
    // no onNoFollow callback.
    if (isReaderClosing) {
        return
    }
    if (allowFollow) {
        // The overlay state is read once, so every branch below works from the same value.
        val overlayShowing = isTtsOverlayShowing()
        // A suspended follow resumes only once the spoken sentence is on the visible page again.
        if (ttsFollowPending && plan.sentenceOnVisiblePage) {
            ttsFollowPending = false
            AppLogger.debug("ReadiumReaderActivity", "[READER] TTS 句子推进到当前可见页，恢复自动跟随")
        }
        // While an overlay is shown, a needed or cross-page turn is only recorded in
        // needFollowPending. Once no overlay shows, the flag is reset and the decision falls to
        // the branches below.
        if ((plan.needFollow || plan.isCrossPage) && overlayShowing) {
            needFollowPending = true
            AppLogger.debug(
                "ReadiumReaderActivity",
                "[READER] TTS overlay 显示，挂起自动翻页 needFollow=${plan.needFollow} cross=${plan.isCrossPage}"
            )
        } else if (!overlayShowing) {
            needFollowPending = false
        }
        // Navigation needs an active reader, a plan that needs following, no suspended follow, and
        // no overlay.
        if (isReaderActive && plan.needFollow && !ttsFollowPending && !overlayShowing) {
            if (plan.finalPageCarryOverTurn) {
                // Runs only in single-page mode and only once per scanStart. lastChapterPage
                // remembers the scan start that already stepped back, so repeated passes over the
                // same range do not keep going backward.
                if (!isSpreadMode() && scanStart != lastChapterPage) {
                    lastChapterPage = scanStart
                    // The follow target's href is stored as pendingLocatorText and also passed to
                    // requestPageByText before the backward step.
                    pendingLocatorText = followTarget.href.toString()
                    needFollowPending = false
                    requestPageByText(followTarget.href.toString())
                    analytics.recordTrigger(AnalyticsEvent.PAGE_COMMAND)
                    // Steps one page back instead of jumping to the locator; the log below records
                    // this as a return to the sentence head.
                    host?.goBackward()
                    AppLogger.debug(
                        "ReadiumReaderActivity",
                        "[READER] TTS finalCarryOver 回句首(goBackward) offset=[$scanStart..$scanEnd]"
                    )
                }
            } else {
                // The plain follow path clears any pending locator text and flag before requesting
                // the page.
                pendingLocatorText = null
                needFollowPending = false
                requestPageByText(followTarget.href.toString())
                analytics.recordTrigger(AnalyticsEvent.PAGE_COMMAND)
                // In spread mode navigateToSentence is tried first. goToLocator runs when the
                // reader is not in spread mode or when that attempt returns false.
                if (!(isSpreadMode() && navigateToSentence(owner, plan.followLocator, SyncScope.SENTENCE, logKey))) {
                    owner.goToLocator(followTarget, isSpreadMode())
                }
            }
        } else if (!isSpreadMode() && !plan.needFollow && plan.isCrossPage && (!ttsFollowPending) && !overlayShowing) {
            // Reached in single-page mode when the sentence crosses pages but no immediate follow
            // is needed. Instead of navigating, a page turn is scheduled after a delay.
            needFollowPending = false
            clearTtsState()
            // No turn is scheduled when pageEnd is negative.
            if (plan.pageEnd >= 0) {
                // The speed factor falls back to 1 when speedControl throws or yields null.
                val speedFactor = runCatching { speedControl().currentSpeed() }
                    .getOrNull()
                    ?.toFloat()
                    ?: 1f
                // Counts offsets from scanStart through pageEnd inclusive, never less than 1.
                val remainingSentences = (plan.pageEnd - scanStart + 1).coerceAtLeast(1)
                // Speeds below 0.5 are treated as 0.5, which at most doubles the delay.
                val effective = speedFactor.coerceAtLeast(0.5f)
                // Worked example: 10 offsets at speed 2 gives 10 × 190 / 2 = 950 ms.
                val baseMs = (remainingSentences * 190L / effective).toLong()
                // Above speed 1 the cap shrinks with speed but stays at least 800 ms. Speed 2
                // gives 4000 ms, and speed 20 gives 800 ms.
                val maxCap = if (effective > 1f) (8_000L / effective).toLong().coerceAtLeast(800L) else 8_000L
                // Example: 60 offsets at speed 1 gives 11400 ms, cut to 8000 ms. 2 offsets give
                // 380 ms, raised to 800 ms.
                val turnMs = baseMs.coerceIn(800L, maxCap)
                // The task is kept in pendingPageTurn before posting, so the scheduled turn stays
                // reachable from activity state.
                val task = PageTurnTask(this, turnMs)
                pendingPageTurn = task
                handler.postDelayed(task, turnMs)
            }
        }
        // Every follow path notifies the page change and returns here, so onNoFollow never runs
        // when allowFollow is true.
        notifyPageChanged(chapter)
        return
    }
    notifyPageChanged(chapter)
    // Without follow, the plan's follow locator goes to onNoFollow, and that callback decides
    // whether to navigate.
    val navigate = onNoFollow
    if (navigate != null) {
        navigate(owner, followTarget, logKey)
        return
    }
}
