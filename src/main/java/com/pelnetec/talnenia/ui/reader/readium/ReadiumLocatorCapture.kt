/*
 * Samples the text that the reader's web view currently shows, and separately reads the
 * navigator's current position. captureVisibleText runs two JavaScript probes one after the other
 * through activity.evaluateScript. The first looks for the earliest readable text on screen and
 * the second for the latest. Each probe returns a JSON string or an empty string, so the caller
 * gets a pair of raw strings and must parse them itself. The probes share no state: each defines
 * its own helpers and reads the viewport size when it runs. syncCurrentLocator takes one value
 * from the navigator's locator flow and passes it to the activity.
 */
package com.pelnetec.talnenia.ui.reader.readium

import kotlinx.coroutines.flow.first

// 可视文本采样（captureVisibleText）
// 依次执行页首与页尾两段探针脚本，返回两者的原始结果（JSON 字符串或空串）。

internal suspend fun captureVisibleText(
    activity: ReadiumReaderActivity,
    navigator: ReaderNavigator,
): Pair<String, String> {
    // The top probe tries 30 grid points, upper rows first, with x running from 6 px to half the
    // width. It keeps the first caret that lands in a readable text node (non-blank, and outside
    // img, script, style, aria-hidden, and noteref or footnote markup) whose own character renders
    // in the viewport. If no point yields at least 4 non-whitespace characters, a fallback sorts
    // the rectangles of every visible readable node by top, then left, and retries from each one's
    // left edge. domText and domPrefix walk every text node and stop at the 24th non-whitespace
    // character: with two leading spaces, the forward cut is 26 characters, and it is capped at
    // 96.
    val top = activity.evaluateScript(
        navigator,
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
""",
    )
    // The bottom probe scans 30 points from the lower right towards the upper left. Unlike the top
    // probe, it does not stop at the first hit. Every visible readable caret is compared by
    // document position, and only a strictly later one replaces the current best, so the latest
    // caret wins. bottomText keeps the caret's own character (end = offset + 1) plus up to 72
    // characters before it. It then prepends the tails of earlier readable nodes until there are
    // 24 non-whitespace characters or 60 nodes have been visited, and returns the last 96
    // characters.
    val bottom = activity.evaluateScript(
        navigator,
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
""",
    )
    // The evaluateScript result is cast, not converted: anything that is not a String, including
    // null, becomes an empty string. An empty string is also what either probe returns when it
    // throws or when no sample reaches 4 non-whitespace characters, so callers only need to check
    // isEmpty before parsing. The first element is the page-start sample, whose JSON has text,
    // prefix, prefixVisible, domText and domPrefix. The second element is the page-end sample,
    // whose JSON has only text.
    return (top as? String).orEmpty() to (bottom as? String).orEmpty()
}

// 读取导航器当前位置交给 Activity 记录；读取失败时忽略。
internal suspend fun syncCurrentLocator(
    activity: ReadiumReaderActivity,
    navigator: ReaderNavigator,
) {
    // first() suspends until the locator flow emits once and then stops collecting. runCatching
    // turns any exception thrown while reading the flow into null, so a failed read ends the
    // function quietly instead of propagating to the caller.
    val locator = runCatching { navigator.currentLocator().first() }.getOrNull()
    // Only a non-null locator is passed on; when nothing was read, rememberLocator is not called
    // at all, so no placeholder value reaches the activity.
    if (locator != null) {
        // There is no comparison with an earlier locator here, so each successful read results in
        // exactly one rememberLocator call, even when the position has not changed.
        activity.rememberLocator(locator)
    }
}
