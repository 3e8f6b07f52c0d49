/*
 * Hosts one publication resource, chosen by index in the manifest, in its own web view and
 * positions it as a fixed page. The constructor configures the view, wires the link, item and
 * message bridges plus the layout and scroll listeners, then loads the preloaded HTML. Layout
 * passes go through the gate in layoutState, which issues a new identity when the size changes or
 * the page is marked stale. A pass only reaches the script once renderer is non-null and
 * fixedPageMode is true. destroy closes the gate and releases the view exactly once.
 */
package com.pelnetec.talnenia.ui.reader.readium

import android.content.Context
import android.os.Build
import android.view.ViewGroup
import android.webkit.WebViewClient
import callbacks.FixedScaleResultCallback
import com.pelnetec.talnenia.tools.download.MultiTaskRunnable
import com.pelnetec.talnenia.tools.download.ReaderFormatFunction
import app.dispatch6.DispatchHolder
import app.holder.MultiHolder
import app.collections.SealedMap
import app.layout.AbsolutePaddingValues
import app.layout.DisplayArea
import lists.BookItemList
import app.core3.AppComponent
import observable.ComputedState
import androidx.compose.runtime.MutableState
import paging.FixedPageGate
import app.reader5.FixedPageIdentity
import app.reader5.FixedPoint
import paging.PageAlignment
import app.callbacks2.BooleanProvider
import reader.ReaderLocator
import app.reader.ReaderState
import settings.PaginationConfig
import styles.AnnotationStyles
import text.TextRecord
import web.ReaderWebView
import webbridge.BindingsSink
import webbridge.BridgeHandle
import webbridge.ItemBinder
import webbridge.LinkBinder
import webbridge.MessageBinder
import webbridge.PageRenderer
import webbridge.ViewportTracker

class ReadiumPageView(
    context: Context,
    val index: Int,
    val state: ReaderState,
    val zoomProvider: BooleanProvider,
    val resourceResolver: FixedPagingView,
    val resourceWebViewClient: WebViewClient,
) {

    /**
     * Href of this page's manifest item; rebindBindings keeps only annotations whose locator
     * points at it.
     */
    val resourceHref = state.publication.manifest.items[index].href.toString()

    val layoutState = FixedPageGate(resourceHref)
    val webView = ReaderWebView(context)
    val renderHost = io.sentry.internal.debugmeta.c_2(webView)
    /**
     * Divides view pixels into the size handed to the renderer and seeds both widths below.
     */
    val density = context.resources.displayMetrics.density

    var fixedPageMode = false
    /**
     * Layout mode: 2 enables spine alignment, and any value above 1 is treated as landscape by the
     * layout script.
     */
    var viewMode = 1

    var minZoom = 0.0
    var pageSide = 0  // 双页模式下本页在跨页中的位置：0 时向右贴齐，1 时向左贴齐
    var renderer: PageRenderer? = null
    var bindingsSink: BindingsSink? = null
    var bridgeHandle: BridgeHandle? = null
    /**
     * Records currently bound, keyed by style, so the next rebind can unbind exactly these before
     * binding new ones.
     */
    var pageBindings: Any? = emptyMap<String, List<TextRecord>>()

    var scrollPosition: FixedPoint = FixedPoint(0.0, 0.0)

    /**
     * Both widths start equal, so computeZoomScale returns 1.0 until they are updated.
     */
    var contentWidth = density.toDouble()
    var viewportWidth = density.toDouble()
    /**
     * Advanced by every invalidateLayout; runAfterZoomReset captures its value as gen when
     * scheduling a callback.
     */
    var invalidateCount = 0L
    var destroyed = false
    /**
     * Id for postVisualStateCallback, increased per request so each pending callback gets a
     * distinct id.
     */
    var callbackId = 0L
    /**
     * Identity last sent to the script; layoutFixedPage returns early when the current token
     * equals it.
     */
    var lastLayoutKey: FixedPageIdentity? = null

    // 初始化 WebView 展示底层内容
    init {
        // textZoom 100 keeps the system font scale from resizing page text, while the wide
        // viewport and overview mode let the page's viewport meta set the scale that the layout
        // script later rewrites.
        webView.settings.apply {
            textZoom = 100
            javaScriptEnabled = true
            setSupportZoom(true)
            builtInZoomControls = true
            displayZoomControls = false
            useWideViewPort = true
            loadWithOverviewMode = true
            offscreenPreRaster = true
        }
        webView.isHorizontalScrollBarEnabled = false
        webView.isVerticalScrollBarEnabled = false
        webView.setBackgroundColor(android.graphics.Color.WHITE)
        webView.webViewClient = PageWebViewClient(0, this)
        webView.setOnScrollChangeListener(ScrollChangeHandler(0, this))
        val viewportTracker = ViewportTracker(webView)
        LinkBinder(
            webView,
            AppComponent(
                ReaderCallbackAction(
                    this,
                    0
                ), ReaderCallbackAction(
                    this,
                    1
                ), MultiTaskRunnable(2, this, viewportTracker), ReaderCallbackAction(this, 2)
            )
        )

        ItemBinder(
            webView,
            MultiHolder(17, ReaderCallbackAction(this, 3), ReaderCallbackAction(this, 4))
        )

        MessageBinder(
            webView, io.sentry.android.sqlite.SdkRepository(ReaderFormatFunction(5), DispatchLambda(0, this),
                com.stripe.android.paymentsheet.paymentdatacollection.ach.j_2(4, this)
            )
        )
        webView.addOnLayoutChangeListener(ViewLayoutChangeListener(0, this))

        webView.loadDataWithBaseURL(null, state.preloadedData.html, "text/html", "UTF-8", null)
    }

    /**
     * Cancels any running animator on the render host and advances the counter that
     * runAfterZoomReset records as gen.
     */
    fun invalidateLayout() {
        invalidateCount++
        (renderHost.c as DispatchHolder).cancelAnimator()
    }

    /**
     * Later calls return at once. The gate is closed and cleared, this index is removed from the
     * popup entries, and the web view loses its scroll listener and parent before it is destroyed.
     */
    fun destroy() {
        if (destroyed) return
        invalidateLayout()
        destroyed = true
        val gate = layoutState
        gate.isClosed = true
        gate.isPending = false
        gate.isRendered = false
        state.getPopup().entries.remove(index)
        webView.apply {
            setOnScrollChangeListener(null)
            stopLoading()
            (parent as? ViewGroup)?.removeView(this)
            destroy()
        }
    }

    /**
     * Ratio of content to viewport width, never below 1.0: content 1800 over viewport 1200 gives
     * 1.5, while 900 over 1200 gives 1.0.
     */
    fun computeZoomScale(): Double {
        val scale = contentWidth / viewportWidth
        return if (scale < 1.0) 1.0 else scale
    }

    fun runAfterZoomReset(callback: () -> Unit) {
        if (destroyed) return
        invalidateLayout()
        val gen = invalidateCount
        val zoom = computeZoomScale()

        // A scale of at most 1.01 counts as unzoomed, so the view only scrolls home and runs the
        // callback at once.
        if (zoom <= 1.01) {
            webView.scrollTo(0, 0)
            callback()
            return
        }

        // Zooming by the inverse ratio undoes the current zoom, for example 1200/1800 ≈ 0.67
        // against a scale of 1.5. The callback then waits for the next visual state and carries
        // gen.
        webView.zoomBy((viewportWidth / contentWidth).toFloat())
        webView.scrollTo(0, 0)
        callbackId++
        webView.postVisualStateCallback(
            callbackId,
            ReaderVisualStateCallback(this, gen, callback)
        )
    }

    /**
     * Does nothing until a bindings sink exists. Every record bound last time is unbound by offset
     * and style. Then records from each style that target this href are bound, skipping those
     * whose content class has no text style.
     */
    fun rebindBindings() {
        val sink = bindingsSink ?: return
        @Suppress("UNCHECKED_CAST")
        val all = (state.annotations.recordsState as MutableState<*>).value as SealedMap<String, BookItemList>
        // Filtering keeps every style key, even when its list ends up empty.
        val fresh = all.mapValues { (_, hits) ->
            hits.filter {
                (it.target as ReaderLocator).href().toString() == resourceHref
            }
        }
        @Suppress("UNCHECKED_CAST")
        val prev = pageBindings as Map<String, List<TextRecord>>
        for ((style, hits) in prev) {
            for (hit in hits) sink.unbind(hit.offset, style)
        }
        for ((style, hits) in fresh) {
            for (hit in hits) {
                val visual = (state.annotations.styles as AnnotationStyles).getTextStyle(hit.content::class) ?: continue
                sink.bind(com.bumptech.glide.c_2.I(hit, visual), style)
            }
        }
        pageBindings = fresh
    }

    fun layoutFixedPage() {
        // Returns quietly while the view has no size or after destroy, so the require below only
        // fails when the gate was closed some other way.
        if (destroyed || webView.width <= 0 || webView.height <= 0) return
        val viewW = webView.width
        val viewH = webView.height
        val gate = layoutState
        require(viewW > 0 && viewH > 0 && !gate.isClosed)
        // 尺寸变化或版面已失效时生成新的版面标识
        var token = gate.currentToken
        if (token == null || token.width != viewW || token.height != viewH || gate.isStale) {
            gate.isRendered = false
            gate.isStale = false
            gate.isPending = false
            // Each new identity takes the next generation, so a stale page with an unchanged size
            // still yields a token that differs from lastLayoutKey.
            gate.generation += 1
            token = FixedPageIdentity(viewW, viewH, gate.generation, gate.href)
            gate.currentToken = token
        }

        val r = renderer
        // Stops when there is no renderer, when this identity was already applied, or when the
        // gate reports a pending pass.
        if (r == null || lastLayoutKey == token || gate.isPending) return
        // View pixels divided by density; a 1080x1920 view at 2.75 gives about 392.7x698.2.
        val size = io.sentry.config.ValueBase.a(
            webView.width.toFloat() / density,
            webView.height.toFloat() / density
        )
        val pad = AbsolutePaddingValues()
        r.setDisplayArea(
            DisplayArea(
                size,
                pad
            )
        )
        r.setPagination((state.settings.snapshot as ComputedState<*>).value as PaginationConfig)
        // Display area and pagination are pushed on every pass, but only fixed-page mode records
        // the token and runs the script.
        if (!fixedPageMode) return
        lastLayoutKey = token
        // Multiplied by the fit scale in the script to give maximum-scale when not landscape.
        val cap = (zoomProvider() as Number).toDouble()
        // 双页时按本页所在侧把页面推向书脊，其余情况一律 CENTER。
        val apply = if (viewMode == 2 && pageSide >= 0 && pageSide < 2) {
            if (pageSide == 0) PageAlignment.TO_RIGHT else PageAlignment.TO_LEFT
        } else PageAlignment.CENTER
        // True only for that manufacturer on API 33; the script then adds translateZ(0) to the
        // page element.
        val lenovoMiuiCompositeFix = Build.MANUFACTURER.trim()
            .equals("lenovo", ignoreCase = true) && Build.VERSION.SDK_INT == Build.VERSION_CODES.TIRAMISU
        val landscape = viewMode > 1
        // The script reads the fit scale from minimum-scale, falling back to the visual viewport
        // scale. It strips existing maximum-scale and user-scalable entries before appending new
        // ones, and throws if the page or viewport meta is missing. For example, fit 0.5 and cap 3
        // give maximum-scale=1.5. The result, with the page rectangle, goes to
        // FixedScaleResultCallback together with the token.
        webView.evaluateJavascript(
            """
            (function(){
                var p=document.getElementById('page'), m=document.querySelector('meta[name=viewport]');
                if(!p||!m)throw Error('fixed page unavailable');
                var c=m.content, match=c.match(/minimum-scale\s*=\s*([0-9.]+)/), fit=match?Number(match[1]):visualViewport.scale;
                c=c.replace(/,?\s*maximum-scale\s*=\s*[^,]+/g,'').replace(/,?\s*user-scalable\s*=\s*[^,]+/g,'');
                m.content=c+', maximum-scale='+(fit*${if (landscape) 1.0 else cap})+', user-scalable=${if (landscape) "no" else "yes"}';
                if(${lenovoMiuiCompositeFix})p.style.transform='translateZ(0)';
                // 双页贴脊：改包裹单元格(<td align=center>)的 text-align 把居中的 iframe 推到书脊侧，消除中缝。
                // 直接改 text-align 而非 readium 安全区内边距——其 3.3 打包脚本的 setMargins 恒写零、丢弃入参。
                if(p.parentElement)p.parentElement.style.textAlign='${apply.cssTextAlign}';
                var r=p.getBoundingClientRect();
                return {fit:fit,x:r.left+scrollX,y:r.top+scrollY,w:r.width};
            })()
        """.trimIndent(), FixedScaleResultCallback(1, this, token)
        )
    }
}
