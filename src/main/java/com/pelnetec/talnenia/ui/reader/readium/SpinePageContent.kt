/*
 * Composes one page item for a given index from shared reader state, producing page content only
 * for fixed-page spine items. For such a page it fits the declared page size into the viewport and
 * derives a page scale and a scaled canvas. It also computes a zoomed content layout and the
 * item's height in dp. Then it remembers effects and callbacks keyed on host, index, href, layout
 * and other inputs, each recreated only when a key check reports a change or its slot holds the
 * empty marker. Next it emits an outer and an inner node around n8.c_2.c, which receives the
 * page's filtered decorations. An optional caption comes first, and a loading indicator comes last
 * unless the href is marked ready.
 */
package com.pelnetec.talnenia.ui.reader.readium

import android.view.ActionMode

/**
 * The state here is shared by every item; each invoke reads spineItems and pageInfos at its index,
 * so both lists must cover every index passed in.
 */
class SpinePageContent(
    val spineItems: List<Any>,
    val viewport: h0.s,
    val readerState: FixedPageHost,
    val baseScale: Double,
    val canvasSize: Long,
    val pageDimensions: yn.z_2,
    val density: s3.c_2,
    val currentPage: androidx.compose.runtime.MutableState<Any?>,
    val zoomState: androidx.compose.runtime.MutableState<Any?>,
    val listState: l0.x_2,
    val pageInfos: List<Any>,
    val lastSelection: androidx.compose.runtime.MutableState<Any?>,
    val annotations: androidx.compose.runtime.MutableState<Any?>,
    val padding: Long,
    val pageOffset: androidx.compose.runtime.MutableState<Any?>,
) : Function4<j0.b_2, Int, g1.o_2, Int, Unit> {

    override fun invoke(itemScope: j0.b_2, index: Int, composer: g1.o_2, changed: Int) {
        // The 0x06 bits of changed concern itemScope and the 0x30 bits concern index. When either
        // field is 0, the composer is asked: 4 or 32 are set when g or e reports a change, 2 or 16
        // when not.
        var dirty = if ((changed and 6) == 0) {
            (if ((composer as g1.t_2).g(itemScope)) 4 else 2) or changed
        } else {
            changed
        }
        if ((changed and 0x30) == 0) {
            dirty = dirty or if ((composer as g1.t_2).e(index)) 32 else 16
        }
        // shouldRun is false only when the masked value is exactly 146 (0x80, 0x10 and 0x02 set,
        // 0x01 clear); for example, 0x92 gives false while 0x93 or 0xA2 give true.
        val shouldRun = (dirty and 0x93) != 146
        val forceBit = dirty and 1
        val t = composer as g1.t_2
        if (t.P(forceBit, shouldRun)) {
            // Items that do not cast to fz.h_2 produce no page content.
            val page = spineItems[index] as fz.i_2
            t.Y(1707932233)
            val fixedPage = page as? fz.h_2
            if (fixedPage == null) {
                t.q(false)
            } else {
                val pageLink = fixedPage.a
                val href = pageLink.b
                val pinnable = t.k(s2.n1_2.a) as k0.n0_2
                val current = (currentPage.value as Number).toInt()
                // A page counts as near when it is the current page or right next to it.
                val isNear = index <= current + 1 && current - 1 <= index
                // With current = 5, indices 4, 5 and 6 are near; the pin effect is rebuilt when
                // isNear or pinnable changes.
                val pinChanged = t.h(isNear) or t.g(pinnable)
                var pinEffect = t.M()
                val empty = g1.n_2.a
                if (pinChanged || pinEffect === empty) {
                    pinEffect = AdjacentPagePinEffect(isNear, pinnable)
                    t.j0(pinEffect)
                }
                g1.i_2.c(pinnable, isNear, pinEffect as AdjacentPagePinEffect, t)

                val hrefString = href.toString()
                val constraints = viewport as h0.t_2
                val maxWidth = constraints.d().toDouble()
                val maxHeight = constraints.c().toDouble()
                val viewportSize = yn.z_2(maxWidth, maxHeight)
                val host = readerState
                val sizeLookup = host.pageSizeProvider
                val navigator = host.navigatorState
                // With no size for this href, the page is treated as viewport-sized, which gives
                // scale 1 and zero insets.
                val declaredSize = sizeLookup.invoke(hrefString) as yn.e0_2?
                val pageSize = if (declaredSize != null) {
                    yn.z_2(declaredSize.b, declaredSize.c)
                } else {
                    viewportSize
                }
                // Fit the page into the viewport, keeping its aspect ratio and centering it.
                val fit = if (pageSize.a() && viewportSize.a()) {
                    val pageWidth = pageSize.a
                    val pageHeight = pageSize.b
                    // Example: a 600x800 page in a 1200x1200 viewport gives scale min(2, 1.5) =
                    // 1.5, a 900x1200 result and insets of 150 and 0.
                    val scale = Math.min(maxWidth / pageWidth, maxHeight / pageHeight)
                    val scaledWidth = pageWidth * scale
                    val scaledHeight = pageHeight * scale
                    yn.c_2(scale, (maxWidth - scaledWidth) / 2.0, (maxHeight - scaledHeight) / 2.0, scaledWidth, scaledHeight)
                } else {
                    null
                }
                // A null fit, from either size failing its a() check, aborts this item with
                // IllegalArgumentException.
                if (fit == null) {
                    throw IllegalArgumentException("\u56fa\u5b9a\u9875\u9762\u753b\u5e03\u4e0e\u89c6\u53e3\u5c3a\u5bf8\u5fc5\u987b\u5927\u4e8e 0")
                }
                val fitScale = fit.a
                val maxScale = baseScale
                // The result never exceeds baseScale, 1.5 or 5 / fitScale. With baseScale 4 and
                // fitScale 1.5 it is min(4, 1.5, 3.33) = 1.5, and with baseScale 0.8 it is 0.8.
                val pageScale = Math.min(Math.min(maxScale, Math.min(Math.max(1.0, maxScale / 2), 1.5)), 5.0 / fitScale)
                val canvas = canvasSize
                val canvasWidth = s3.i_2.b(canvas)
                val scaleF = pageScale.toFloat()
                // Both canvas components are multiplied by pageScale; for example, 1000 and 1400
                // at 1.5 become 1500 and 2100.
                val scaledCanvas = io.sentry.config.ValueBase.a(canvasWidth * scaleF, s3.i_2.a(canvas) * scaleF)
                val hostChanged = t.i(host)
                // This test (indexBits above 32 with e(index), or the 0x30 bits equal to 32) is
                // the index-changed key reused by every remembered object below that depends on
                // index.
                val indexBits = (dirty and 0x70) xor 0x30
                val indexChanged = indexBits > 32 && t.e(index) || (dirty and 0x30) == 32
                val scaleChanged = hostChanged or indexChanged or t.c(pageScale)
                var scaleEffect = t.M()
                if (scaleChanged || scaleEffect === empty) {
                    // The scale update is rebuilt when host, index or pageScale changes, so a new
                    // fit or baseScale reaches the host.
                    scaleEffect = PageScaleUpdate(host, index, pageScale)
                    t.j0(scaleEffect)
                }
                g1.i_2.j(scaleEffect as PageScaleUpdate, t)
                val canvasHolder = lz.a_2()
                val canvasState = g1.i_2.E(lz.c_2(scaledCanvas, canvasHolder), t)

                val zoom = yn.m.a(zoomState.value as yn.m)
                val viewSize = pageDimensions
                val fittedSize = host.fittedPageSize(hrefString, viewSize)
                val viewHeight = viewSize.b
                val transform = yn.l.a(yn.m.a(zoom), viewSize, fittedSize, 3.0)
                val viewWidth = viewSize.a
                val zoomScale = transform.a
                // The content width is the view width times zoomScale, centred and then shifted by
                // transform.b. Example: view 1000x2000, fitted height 1500, zoomScale 2 and
                // transform.b 0 give width 2000, offsetX -500, halfSpare 250, offset y -500 and
                // height 3000.
                val contentWidth = viewWidth * zoomScale
                val offsetX = (viewWidth - contentWidth) / 2.0 + transform.b
                val fittedHeight = fittedSize.b
                val spare = viewHeight - fittedHeight
                // Spare space is clamped at 0, so a fitted page taller than the view gets no
                // vertical shift.
                val halfSpare = (if (spare < 0.0) 0.0 else spare) / 2.0
                val contentHeight = fittedHeight * zoomScale
                val contentSize = yn.z_2(contentWidth, contentHeight)
                val contentOffset = yn.t_2(offsetX, -halfSpare * zoomScale)
                val layout = yn.j_2(zoomScale, contentSize, contentOffset)
                // Pixels are divided by density.density; for example, 3000 at 2.5 gives 1200 dp,
                // which sizes the outer node below.
                val heightDp = (contentHeight / density.density).toFloat()

                // The index, href and load effects are keyed on host plus index and/or hrefString,
                // so a different spine item at this index rebuilds them.
                val indexEffectChanged = t.i(host) or (indexBits > 32 && t.e(index) || (dirty and 0x30) == 32)
                var indexEffect = t.M()
                if (indexEffectChanged || indexEffect === empty) {
                    indexEffect = PageIndexAction(host, index, 0)
                    t.j0(indexEffect)
                }
                g1.i_2.d(index, indexEffect as PageIndexAction, t)
                val hrefChanged = t.i(host) or t.g(hrefString)
                var hrefEffect = t.M()
                if (hrefChanged || hrefEffect === empty) {
                    hrefEffect = PageHrefEffect(0, host, hrefString)
                    t.j0(hrefEffect)
                }
                g1.i_2.d(hrefString, hrefEffect as PageHrefEffect, t)
                val loadChanged = t.i(host) or (indexBits > 32 && t.e(index) || (dirty and 0x30) == 32) or t.g(hrefString)
                var loadEffect = t.M()
                if (loadChanged || loadEffect === empty) {
                    val effect = PageLoadEffect(host, index, hrefString, null, 0)
                    t.j0(effect)
                    loadEffect = effect
                }
                g1.i_2.f(t, hrefString, loadEffect as PageLoadEffect)

                // Keep only the decorations whose href belongs to this page.
                val decorationGroups = (navigator.g.c as androidx.compose.runtime.MutableState<Any?>).value as ow.e_2
                // Each group key is kept. A decoration survives when its href equals any fz.f_2 b
                // value from iy.d_2.A(pageLink), and a group with no match becomes an empty list.
                val pageDecorations = (decorationGroups as Map<*, *>).mapValues { entry ->
                    (entry.value as Iterable<*>).filter { decoration ->
                        val decorationHref = ((decoration as bz.b_2).b as dz.e_2).a()
                        (iy.d_2.A(pageLink) as Iterable<*>).map { (it as fz.f_2).b }.contains(decorationHref)
                    }
                }
                val publicationId: String = navigator.b.a
                val resource = navigator.i.a(href)
                val loader = host.resourceLoader
                val scope = navigator.d.f as g1.h0_2
                val pageModel = hz.a_2(index, publicationId, resource, loader, fixedPage, scope, canvasState)
                // The action-mode callback is keyed only on the index test; host is not among its
                // keys.
                val callbackChanged = indexBits > 32 && t.e(index) || (dirty and 0x30) == 32
                var actionCallback = t.M()
                if (callbackChanged || actionCallback === empty) {
                    val pageIndex = PageIndexProvider(index, 0)
                    val baseCallback = host.selectionActionModeCallback
                    // A null base callback means no callback is passed on; otherwise the base is
                    // wrapped together with the host and this page's index provider.
                    val wrapped = if (baseCallback == null) {
                        null
                    } else {
                        PageActionModeCallback(pageIndex, host, baseCallback)
                    }
                    t.j0(wrapped)
                    actionCallback = wrapped
                }
                val callback = actionCallback as ActionMode.Callback?

                // Pages opened with the wd-image-page query parameter show their spine title as a caption.
                val spineLink = host.spineLinks.getOrNull(index) as i00.s?
                val title = spineLink?.c
                // The fragment is dropped before the query is read. For example,
                // 'p.xhtml?wd-image-page&x=1#f' splits into 'wd-image-page' and 'x=1' and matches,
                // as does 'wd-image-page=0'; an href with no '?' yields a single empty parameter
                // and no caption.
                val path = hrefString.substringBefore('#')
                val params = path.substringAfter('?', "").split('&')
                val caption = if (params.any { it.substringBefore('=') == "wd-image-page" }) {
                    (title ?: "").trim()
                } else {
                    ""
                }
                val modifierRoot = u1.n_2.a
                if (caption.length > 0) {
                    t.Y(1713618779)
                    val captionChanged = t.i(host) or (indexBits > 32 && t.e(index) || (dirty and 0x30) == 32)
                    var captionAction = t.M()
                    if (captionChanged || captionAction === empty) {
                        captionAction = PageIndexAction(host, index, 1)
                        t.j0(captionAction)
                    }
                    FixedPageUi.imagePageCaption(caption, s2.g0_2.p(modifierRoot, captionAction as PageIndexAction), t, 0)
                    t.q(false)
                } else {
                    t.Y(1713818667)
                    t.q(false)
                }

                // The outer node is sized with fraction 1.0 and heightDp, so the item's height
                // follows the zoomed content height.
                val sized = androidx.compose.foundation.layout.b_2.e(
                    androidx.compose.foundation.layout.b_2.d(modifierRoot, 1.0f),
                    heightDp
                )
                val layoutChanged = t.i(host) or (indexBits > 32 && t.e(index) || (dirty and 0x30) == 32) or t.i(layout)
                var layoutCallback = t.M()
                if (layoutChanged || layoutCallback === empty) {
                    // This layout callback carries the layout computed above and is rebuilt when
                    // host, index or layout changes.
                    layoutCallback = PageLayoutCallback(host, index, layout)
                    t.j0(layoutCallback)
                }
                val pageModifier = s2.g0_2.o(sized, layoutCallback as PageLayoutCallback)
                val topStart = u1.c_2.a
                val outerPolicy = h0.o_2.d(topStart, false)
                val outerHash = t.T.hashCode()
                val outerLocals = t.m()
                val outerModifier = u1.a_2.c(t, pageModifier)
                val nodeFactory = u2.g_2.b
                // The outer node is set up from outerPolicy, locals, hash and pageModifier; the
                // inner node below repeats the same steps with transformedModifier.
                t.c0()
                if (t.S) {
                    t.l(nodeFactory)
                } else {
                    t.m0()
                }
                val setMeasurePolicy = u2.g_2.f
                g1.i_2.G(t, outerPolicy, setMeasurePolicy)
                val setLocals = u2.g_2.e
                g1.i_2.G(t, outerLocals, setLocals)
                val setHash = u2.g_2.g
                g1.i_2.w(t, outerHash, setHash)
                val setHashIfChanged = u2.g_2.h
                g1.i_2.C(t, setHashIfChanged)
                val setModifier = u2.g_2.d
                g1.i_2.G(t, outerModifier, setModifier)

                val placementChanged = t.i(layout)
                var placement = t.M()
                if (placementChanged || placement === empty) {
                    // placement depends only on layout and is rebuilt only when layout changes.
                    placement = au.p_2(1, layout)
                    t.j0(placement)
                }
                // The content is sized to scaledCanvas, the canvas enlarged by pageScale, rather
                // than to the viewport.
                val contentModifier = androidx.compose.foundation.layout.b_2.j(
                    androidx.compose.foundation.layout.b_2.t(h0.c_2.s(modifierRoot, placement as au.p_2), topStart, true),
                    s3.i_2.b(scaledCanvas),
                    s3.i_2.a(scaledCanvas)
                )
                val offsetY = -layout.c.b
                val layoutScale = layout.a
                val zoomLevel = host.zoomLevelState.value as yn.m
                // The first argument is the vertical offset as a fraction of the zoomed view
                // height; with offset y -500, view height 2000 and scale 2, it is 500 / 4000 =
                // 0.125.
                val cornerShape = com.stripe.android.common.nfcscan.ui.c_2((offsetY / (viewHeight * layoutScale)).toFloat(), 1)
                val clip = o0.d_2(cornerShape)
                val transformedModifier = b2.e0_2.m(
                    contentModifier,
                    PageContentTransform(host, index, layoutScale, pageScale, clip, zoomLevel)
                )
                val innerPolicy = h0.o_2.d(topStart, false)
                val innerHash = t.T.hashCode()
                val innerLocals = t.m()
                val innerModifier = u1.a_2.c(t, transformedModifier)
                t.c0()
                if (t.S) {
                    t.l(nodeFactory)
                } else {
                    t.m0()
                }
                g1.i_2.G(t, innerPolicy, setMeasurePolicy)
                g1.i_2.G(t, innerLocals, setLocals)
                u6.DoubleHashAndTextHelpers.x(innerHash, t, setHash, t, setHashIfChanged)
                g1.i_2.G(t, innerModifier, setModifier)

                // pageInfos needs an entry at this index, or the cast lookup throws.
                val pageInfo = pageInfos[index] as hz.i_2
                val layoutDirection = t.k(v2.g1_2.n) as androidx.compose.ui.unit.LayoutDirection
                val selectionState = lastSelection
                val tapChanged = t.g(selectionState) or t.i(host) or
                    (indexBits > 32 && t.e(index) || (dirty and 0x30) == 32) or t.f(canvas)
                var tapHandler = t.M()
                if (tapChanged || tapHandler === empty) {
                    // The tap handler gets the unscaled canvasSize, not scaledCanvas, and is
                    // rebuilt when lastSelection, host, index or canvas changes.
                    val handler = PageTapHandler(selectionState, host, index, canvasSize)
                    t.j0(handler)
                    tapHandler = handler
                }
                val onTap = tapHandler as PageTapHandler
                val annotationsChanged = t.i(host) or t.g(annotations)
                var selectionCallback = t.M()
                if (annotationsChanged || selectionCallback === empty) {
                    // The selection callback is keyed on host and annotations only, not on index.
                    selectionCallback = PageSelectionCallback(0, host, annotations)
                    t.j0(selectionCallback)
                }
                val onSelection = selectionCallback as PageSelectionCallback
                val pageActionChanged = t.i(host) or (indexBits > 32 && t.e(index) || (dirty and 0x30) == 32)
                var pageAction = t.M()
                if (pageActionChanged || pageAction === empty) {
                    pageAction = PageIndexAction(host, index, 2)
                    t.j0(pageAction)
                }
                val onPageAction = pageAction as PageIndexAction
                val decorationStyles = navigator.g.b as ai.b_2
                val offsetState = pageOffset
                val offsetChanged = t.g(offsetState) or t.i(host) or
                    (indexBits > 32 && t.e(index) || (dirty and 0x30) == 32)
                var offsetCallback = t.M()
                if (offsetChanged || offsetCallback === empty) {
                    // This instance takes the pageOffset state, host and index, a different
                    // argument set from the layout callback built earlier.
                    offsetCallback = PageLayoutCallback(offsetState, host, index)
                    t.j0(offsetCallback)
                }
                val onOffset = offsetCallback as PageLayoutCallback
                // The remembered callbacks, the page model, padding, decoration styles and this
                // page's filtered decorations all go to n8.c_2.c in one call.
                n8.c_2.c(
                    listState,
                    pageInfo,
                    layoutDirection,
                    onTap,
                    onSelection,
                    onPageAction,
                    callback,
                    pageModel,
                    padding,
                    decorationStyles,
                    pageDecorations,
                    onOffset,
                    t,
                    134218112
                )
                t.q(true)
                // Show the loading indicator until the page reports that it is ready.
                if (host.pageReadyStates.get(hrefString) != true) {
                    t.Y(1739275327)
                    FixedPageUi.pageLoadingIndicator(h0.r.a.a(modifierRoot), t, 0)
                    t.q(false)
                } else {
                    t.Y(1739384881)
                    t.q(false)
                }
                t.q(true)
                t.q(false)
            }
        } else {
            // Reached when P rejects forceBit and shouldRun; no page content is composed for this
            // item.
            t.S()
        }
    }
}
