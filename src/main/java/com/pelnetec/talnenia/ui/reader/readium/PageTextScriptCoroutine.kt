/*
 * Wraps a reader navigator in a suspend function object with two modes: mode 0 runs an injected
 * page script and returns whatever evaluateScript yields for it, and any other mode returns the
 * navigator's current locator. The script looks for the first readable text the user actually
 * sees. It first probes a grid of viewport points with caretRangeFromPoint and, if none fits,
 * walks all text nodes by their on-screen position. On success it returns a JSON string with text,
 * prefix, prefixVisible, domText and domPrefix; if nothing matches or anything throws, it returns
 * an empty string.
 */
package com.pelnetec.talnenia.ui.reader.readium

/**
 * 读取“用户实际看到”的第一行可选文本；mode 为 0 时执行脚本，否则取当前定位。
 *
 * 结果必须有可见 text rect。
 */
class PageTextScriptCoroutine(
    val evaluator: ReaderNavigator,
    val mode: Int,
) : suspend () -> Any? {
    /**
     * Dispatches on mode alone, so any value other than 0 skips the script and awaits
     * getCurrentLocator. In mode 0 the grid probe runs first. Only if no point qualifies does the
     * script collect every on-screen rect of readable text nodes, sort them by top and then left,
     * and re-probe each at left + 1 and mid-height. When that probe misses readable text, it uses
     * offset 0 of the node instead. This fallback does not re-check that the caret character is
     * visible.
     */
    override suspend operator fun invoke(): Any? = when (mode) {
        // The probe grid crosses five x values (6 px, then 4%, 8%, 22% and 50% of innerWidth) with
        // six y values (6 px, 4%, 12%, 25%, 40% and 60% of innerHeight), giving 30 points. Rows
        // are tried top first and left to right, so with W = 400 the x values are 6, 16, 32, 88
        // and 200. A point counts only if the caret lands in readable text: non-blank, and not
        // inside img, script, style, aria-hidden or a noteref or footnote marker. The character at
        // the clamped offset must also have a nonzero rect overlapping the viewport, edges
        // included.
        0 -> {
                // From the chosen caret, text takes the node's remainder plus following readable
                // nodes in document order until it has 64 non-whitespace characters or 80 nodes
                // have been added. It is kept only with at least 4 such characters and is cut to
                // 80 characters. prefix keeps up to 48 characters before the caret, reaching back
                // until 16 are non-whitespace. prefixVisible tests up to 8 preceding characters,
                // so it is false at offset 0. domText and domPrefix walk every text node, and
                // visibleCut stops after the 24th non-whitespace character within 96, so two
                // leading spaces give 26 characters.
                evaluator.evaluateScript(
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
            }
        else -> evaluator.getCurrentLocator()
    }
}
