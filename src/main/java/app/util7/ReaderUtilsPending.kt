/*
 * Gathers standalone static helpers on one private object: purchase-link building over
 * java.net.URI with query parsing, span setters for Android text, a composable that drives a web
 * view through remembered states and keyed effects, lower and upper approximation of captured type
 * projections, a small persisted key-value record, a file move for a work database, and random
 * UUID creation. The URL helpers chain together: buildPurchaseUrl reads the entry URL's query with
 * parseQuery, builds its targets with buildUrl and ends in createLinks. approximateCapturedTypes
 * recurses through type arguments and rebuilds types with captureTypeArguments. The four record
 * methods are @Synchronized, and put and remove each load, change and save within one call.
 */
package app.util7

import android.content.Context
import android.content.res.Resources
import android.os.LocaleList
import android.text.Spannable
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.LocaleSpan
import android.text.style.RelativeSizeSpan
import android.view.ActionMode
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt
import app.render.e0_2
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.tools.download.DownloadCoroutine2
import com.pelnetec.talnenia.tools.download.DrmPrepareException
import com.pelnetec.talnenia.ui.reader.readium.QueryStringMapper
import com.pelnetec.talnenia.ui.reader.readium.ReadiumWebViewClient
import app.config.m1_2
import androidx.compose.runtime.MutableState as c1_2
import app.store.m3_2
import app.store.n3_2
import io.sentry.SentryLevel
import io.sentry.SentryOptions
import java.io.File
import java.net.URI
import java.net.URLDecoder
import java.net.URLEncoder
import java.nio.charset.Charset
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import kotlin.experimental.and
import kotlin.experimental.or
import app.util7.b_2
import s3.p_2
import kotlin.reflect.KType as x_2
import v2.g1_2
import vs.n_2
import app.image2.d4_2
import wv.b1_2
import wv.d0_2
import kotlin.reflect.jvm.internal.impl.types.Variance as e1_2
import wv.i0_2
import wv.y0_2
import wv.z_2
import app.reader5.j_2
import app.reader5.t_2
import yt.h_2
import app.trial.w_2

/** Members of ReaderUtils that nothing in the app calls; moved out unchanged: they need Compose's, kotlin-reflect's, Sentry's, okio's and WorkManager's internals or classes that exist nowhere. */
@Suppress("UNCHECKED_CAST")
private object ReaderUtilsPending {

    /**
     * Rebuilds type with one projection per entry of arguments. Each entry holds a type parameter
     * in a, an in type in b and an out type in c. The entries are mapped in order, and the list is
     * passed with null and 6 to wv.c_2.s. Each branch below picks one of the two types and a
     * variance.
     */
    @JvmStatic
    fun captureTypeArguments(type: z_2, arguments: ArrayList<bw.e_2>): z_2 {
        type.D().size
        arguments.size
        val capturedTypeArguments = arguments.map { argument ->
            val outType = argument.c
            val inType = argument.b
            val typeParameter = argument.a
            xv.d_2.a.b(inType, outType)

            // A projection equal to the parameter's declared variance is redundant
            fun removeRedundantVariance(variance: e1_2) =
                if (variance == typeParameter.F()) e1_2.INVARIANT else variance

            // Equal in and out types, or a parameter declared in-variant, give a projection of the
            // in type built without an explicit variance.
            if (inType == outType || typeParameter.F() == e1_2.IN_VARIANCE) {
                i0_2(inType)
            } else if (h_2.E(inType) && typeParameter.F() != e1_2.IN_VARIANCE) {
                // This branch is reached only when the parameter isn't declared in-variant, so its
                // second test always holds. When h_2.E accepts the in type, the out type becomes
                // an out projection, which removeRedundantVariance turns into INVARIANT when the
                // parameter is itself declared out.
                i0_2(outType, removeRedundantVariance(e1_2.OUT_VARIANCE))
            } else if (h_2.x(outType) && outType.X()) {
                // When h_2.x accepts the out type and its X() is true, the in type is kept as an
                // in projection. A parameter declared in has already left through the first
                // branch, so IN_VARIANCE is never reduced here.
                i0_2(inType, removeRedundantVariance(e1_2.IN_VARIANCE))
            } else {
                // Every other case falls back to the out type as an out projection, which is again
                // made INVARIANT for a parameter declared out.
                i0_2(outType, removeRedundantVariance(e1_2.OUT_VARIANCE))
            }
        }
        return wv.c_2.s(type, capturedTypeArguments, null, 6)
    }

    /**
     * Scales size by the factor that yn.l.a returns for state and baseContent (with 3.0 as its
     * last argument) and centres the scaled box. It then shifts the box by the two offsets
     * returned with that factor. Example: width 1000 and scale 0.8 give a scaled width of 800 and
     * an x of 100 plus fitted.b; scale 2 gives 2000 and an x of -500 plus fitted.b. The result
     * carries the scale, the scaled size and that offset.
     */
    @JvmStatic
    fun toPixels(state: yn.m, size: yn.z_2, baseContent: yn.z_2): j_2 {
        val fitted = yn.l.a(state, size, baseContent, 3.0)
        val width = size.a
        val scale = fitted.a
        val scaledWidth = width * scale
        val height = size.b
        val scaledHeight = height * scale
        val scaledSize = yn.z_2(scaledWidth, scaledHeight)
        return j_2(scale, scaledSize, t_2((width - scaledWidth) / 2.0 + fitted.b, (height - scaledHeight) / 2.0 + fitted.c))
    }

    /**
     * Returns null when product_id isn't positive, when the entry URL doesn't parse, or when
     * buildUrl gives null. The order link goes to "/order" on the forwardUrl target when the entry
     * URL names one that parses, and otherwise on the entry URL itself. When there is a
     * forwardUrl, the order link is then nested back into the entry URL as its new forwardUrl.
     */
    @JvmStatic
    fun buildPurchaseUrl(
        entry_url: String?,
        product_id: Long,
        purchase_source: String
    ): m3_2? {
        // Zero and negative ids return null before any URL work.
        if (product_id <= 0L) return null
        val product_param = n3_2("", product_id.toString())

        // A blank or whitespace-only source is replaced by "product_detail", so the purchaseSource
        // parameter is never empty.
        val source_param = purchase_source.trim().takeIf { it.isNotEmpty() } ?: "product_detail"
        val params = listOf(
            product_param,
            n3_2("purchaseSource", source_param)
        )

        // A null entry URL is parsed as the empty string.
        val input = entry_url?.trim() ?: ""
        val initialUri = parseHttpUri(input) ?: return null
        var normalizedForwardUri = initialUri

        // Extract and parse forwardUrl
        val qp = parseQuery(initialUri.rawQuery)
        // When forwardUrl is repeated, the first one wins. Its value is already URL-decoded by
        // parseQuery, so it can be parsed directly.
        val forward_url = qp.firstOrNull { it.a == "forwardUrl" }?.b

        // A forwardUrl that doesn't parse makes the next line fall back to the entry URL as the
        // target.
        val forwardUri = if (forward_url != null) parseHttpUri(forward_url) else initialUri
        normalizedForwardUri = forwardUri ?: initialUri

        // Extract campaignCode from the forwardUrl target, or from the original URL without one
        val existing_campaign = parseQuery(normalizedForwardUri.rawQuery)
            .firstOrNull { it.a == "campaignCode" }?.b?.takeIf { it.isNotBlank() }

        // Parameters keep the order product id, purchaseSource, then campaignCode, which is added
        // only when the target carries a non-blank one.
        val final_params = if (existing_campaign != null) {
            params + n3_2("campaignCode", existing_campaign)
        } else {
            params
        }

        // Only the target's scheme and raw authority survive: its path becomes "/order", its own
        // query is replaced by final_params and its fragment is dropped.
        var purchaseUrl = buildUrl(normalizedForwardUri, "/order", final_params, null) ?: return null

        // If forwardUrl exists in the original URL, wrap the purchaseUrl in a new forwardUrl parameter
        if (forward_url != null) {
            // For an entry query forwardUrl=F&nonce=N&lang=L this yields forwardUrl=<order
            // link>&lang=L. Every forwardUrl and nonce entry is dropped, the rest keep their
            // order, and the new forwardUrl goes first.
            val preserved_params = qp.filter { it.a != "forwardUrl" && it.a != "nonce" }.toMutableList()
            preserved_params.add(0, n3_2("forwardUrl", purchaseUrl))

            // The entry URL keeps its scheme, authority and fragment, and an empty raw path
            // becomes "/".
            purchaseUrl = buildUrl(
                uri = initialUri,
                path = initialUri.rawPath.ifEmpty { "/" },
                params = preserved_params,
                fragment = initialUri.rawFragment
            ) ?: return null
        }

        // With a null nonce, createLinks returns two equal links, each the result of appendNonce
        // on the trimmed purchase URL.
        return createLinks(purchaseUrl, null)
    }

    /**
     * 获取兼容的文字大小（像素）
     * @param fontSize 原始字體大小
     * @param baseSize 基準文字大小（像素）
     * @return px
     */
    @JvmStatic
    fun getCompatTextSize(fontSize: Long, baseSize: Float, density: s3.c_2): Float {
        // Turns fontSize into pixels against baseSize. p_2.b picks the unit, which is compared
        // with the two constants marked sp and em below. Example for em: a p_2.c(fontSize) of 1.5
        // and a baseSize of 20 return 30.
        val unitType = p_2.b(fontSize)
        val factor: Float
        // sp
        if (s3.q_2.a(unitType, 4294967296L)) {
            // Because the test is negated, this early path is also taken when density.U() is
            // exactly 1.05 or NaN. Only values above 1.05 scale against baseSize.
            if (!(density.U() > 1.05)) {
                return density.w0(fontSize)
            }
            val reference = density.G(baseSize)
            // Example: a p_2.c(fontSize) of 18 against a p_2.c(reference) of 12 gives 1.5, so a
            // baseSize of 16 returns 24.
            factor = p_2.c(fontSize) / p_2.c(reference)
        } else {
            // em
            if (!s3.q_2.a(unitType, 8589934592L)) {
                // Any other unit returns NaN. A caller must test for it with isNaN, since NaN
                // never compares equal.
                return Float.NaN
            }
            factor = p_2.c(fontSize)
        }
        return factor * baseSize
    }

    /**
     * Returns null for a null or blank url. Otherwise the first string is appendNonce of the
     * trimmed url with no nonce. The second is the same string when nonce is null or blank, or
     * appendNonce applied again with the trimmed nonce.
     */
    @JvmStatic
    fun createLinks(url: String?, nonce: String?): m3_2? {
        val trimmedUrl = url?.trim() ?: ""
        if (trimmedUrl.isEmpty()) return null
        val baseUrl = appendNonce(trimmedUrl, null)
        val trimmedNonce = nonce?.trim() ?: ""
        if (trimmedNonce.isEmpty()) {
            return m3_2(baseUrl, baseUrl)
        }
        return m3_2(baseUrl, appendNonce(baseUrl, trimmedNonce))
    }

    @JvmStatic
    fun setColorSpan(spannable: Spannable, color: Long, startIndex: Int, endIndex: Int) {
        // 16L is the packed value of an unspecified color
        if (color != 16L) {
            // Exclusive-exclusive spans don't grow when text is inserted at either edge of the
            // range.
            spannable.setSpan(ForegroundColorSpan(e0_2.y(color)), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    /**
     * Only the sp and em units get a span, so any other unit leaves the text untouched.
     */
    @JvmStatic
    fun setFontSizeSpan(spannable: Spannable, fontSize: Long, density: s3.c_2, startIndex: Int, endIndex: Int) {
        val unitType = p_2.b(fontSize)
        // sp
        if (s3.q_2.a(unitType, 4294967296L)) {
            // AbsoluteSizeSpan with dip false takes its size as pixels, so the value from
            // density.w0 after nt.a_2.E is used without further density scaling.
            spannable.setSpan(
                AbsoluteSizeSpan(nt.a_2.E(density.w0(fontSize)), false),
                startIndex,
                endIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            return
        }
        // em
        if (s3.q_2.a(unitType, 8589934592L)) {
            // RelativeSizeSpan multiplies the surrounding size: a p_2.c(fontSize) of 1.25 draws
            // the range at 1.25 times that size.
            spannable.setSpan(RelativeSizeSpan(p_2.c(fontSize)), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    @JvmStatic
    fun setLocaleSpan(spannable: Spannable, locales: m3.b_2?, startIndex: Int, endIndex: Int) {
        // A null list adds no span. Otherwise each entry's a value goes into the LocaleList in the
        // list's order.
        if (locales != null) {
            val platformLocales = locales.a.map { locale -> locale.a }.toTypedArray()
            spannable.setSpan(LocaleSpan(LocaleList(*platformLocales)), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    /**
     * On threads whose name starts with the given prefix, runnable runs directly without the
     * executor, so any exception from it reaches the caller. On other threads it is submitted
     * wrapped in am.g_2 together with options and taskName.
     */
    @JvmStatic
    fun submitSafely(service: ExecutorService, options: SentryOptions, taskName: String, runnable: Runnable) {
        val name = Thread.currentThread().name
        // Tasks from the replay thread run inline
        if (name.startsWith("SentryReplayIntegration")) {
            runnable.run()
            return
        }
        try {
            service.submit(am.g_2(runnable, options, taskName, 8))
        } catch (e: Throwable) {
            // Errors thrown by submit, such as RejectedExecutionException from a shut-down
            // executor, are logged at ERROR and swallowed. The task then never runs, and the
            // caller isn't told.
            options.logger.log(SentryLevel.ERROR, "Failed to submit task $taskName to executor", e)
        }
    }

    /**
     * Rethrows the Throwable held in a of an n_2 value and simply returns for any other value.
     * createFailure builds the n_2 that this unwraps, so throwOnFailure(createFailure(e)) throws
     * e.
     */
    @JvmStatic
    fun throwOnFailure(value: Any?) {
        if (value is n_2) {
            throw value.a
        }
    }

    /**
     * Writes a ByteArray into the buffer segment by segment.
     */
    @JvmStatic
    fun writeAll(sink: qs.c_2, source: ByteArray) {
        // Copies in chunks sized by the room left in the current segment, e minus c. With room for
        // 6 bytes and a 10-byte source, 6 bytes go first and the other 4 go into the next segment
        // from rs.b_2.g. An empty source still takes one segment, copies nothing and returns.
        var remainingBytes = source.size
        var currentSegment = rs.b_2.g(sink, 1, null)

        var writeIndex = 0

        try {
            while (true) {
                val bytesInSegment = Math.min(remainingBytes, currentSegment.e - currentSegment.c)

                jc.b_2.F(currentSegment, source, writeIndex, bytesInSegment)

                writeIndex += bytesInSegment
                remainingBytes -= bytesInSegment

                // Returning here still runs the finally block, so sink.b() runs after the last
                // chunk and also when a copy throws.
                if (remainingBytes <= 0) return

                // If there's still data, acquire the next segment
                currentSegment = rs.b_2.g(sink, 1, currentSegment)
            }
        } finally {
            sink.b()
        }
    }

    /**
     * Builds the reader's web view inside the composer. It computes two masks of argument checks,
     * then either runs the body or calls composer.S(). The body emits a box node, keeps a web view
     * holder and many states, and registers keyed effects, each rebuilt when its key checks return
     * true. It draws an optional loading cover and hands the holder to m7.a_2.g with create,
     * update and release callbacks. Finally, tz.b_2 with every argument is stored on the scope
     * that composer.s() returns.
     */
    @JvmStatic
    fun ReaderWebView(
        resourceState: tz.p_2,
        resourceUrl: q00.a_2,
        webViewClient: ReadiumWebViewClient,
        backgroundColor: Long,
        contentPadding: lz.a_2,
        scrollMode: Boolean,
        orientation: m1_2,
        layoutDirection: androidx.compose.ui.unit.LayoutDirection,
        readiumCssInjector: pz.l,
        controller: ai.b_2?,
        decorations: ow.e_2,
        actionModeCallback: ActionMode.Callback?,
        onSelectionApiChanged: Function1<*, *>,
        onInputEvent: Function1<*, *>,
        onLinkActivated: Function2<*, *, *>,
        onDecorationActivated: Function1<*, *>,
        onLocationChange: Function0<*>,
        onDocumentResized: Function0<*>,
        composerParam: g1.o_2,
        changed: Int
    ) {
        // Start and top padding are read once here. They feed both the packed paddingOffset key
        // and the padding modifier, whose other two sides come from contentPadding.b and .c.
        val topPadding = contentPadding.a
        val startPadding = contentPadding.d
        val composer = composerParam as g1.t_2
        composer.a0(603825944)
        // Each argument owns a 3-bit group, set to its higher bit when the composer's check on it
        // returns true and to its lower bit otherwise. For example, resourceState gives 4 or 2,
        // resourceUrl 32 or 16, and webViewClient 256 or 128. changed is merged only into this
        // first mask.
        val dirty = changed or (if (composer.g(resourceState)) 4 else 2) or
            (if (composer.i(resourceUrl)) 32 else 16) or
            (if (composer.i(webViewClient)) 256 else 128) or
            (if (composer.f(backgroundColor)) 2048 else 1024) or
            (if (composer.g(contentPadding)) 16384 else 8192) or
            (if (composer.h(scrollMode)) 131072 else 65536) or
            (if (composer.e(orientation.ordinal)) 1048576 else 524288) or
            (if (composer.e(layoutDirection.ordinal)) 8388608 else 4194304) or
            (if (composer.i(readiumCssInjector)) 67108864 else 33554432) or
            (if (composer.i(controller)) 536870912 else 268435456)
        // The remaining eight arguments get the same kind of groups in a second mask, starting
        // again at 4 or 2, because one Int has room for only ten groups.
        val dirty1 = (if (composer.i(decorations)) 4 else 2) or
            (if (composer.i(actionModeCallback)) 32 else 16) or
            (if (composer.i(onSelectionApiChanged)) 256 else 128) or
            (if (composer.i(onInputEvent)) 2048 else 1024) or
            (if (composer.i(onLinkActivated)) 16384 else 8192) or
            (if (composer.i(onDecorationActivated)) 131072 else 65536) or
            (if (composer.i(onLocationChange)) 1048576 else 524288) or
            (if (composer.i(onDocumentResized)) 8388608 else 4194304)
        // The body runs when composer.P returns true for dirty's lowest bit and the result of
        // comparing both masks against fixed patterns. Otherwise composer.S() is called and only
        // the restart lambda below is registered.
        if (composer.P(dirty and 1, (dirty and 0x12492493) != 306783378 || (dirty1 and 0x492493) != 4793490)) {
            val fillModifier = androidx.compose.foundation.layout.b_2.c
            val topStart = u1.c_2.a
            val boxMeasurePolicy = h0.o_2.d(topStart, true)
            val compositeKeyHash = composer.T.hashCode()
            val localMap = composer.m()
            val materializedModifier = u1.a_2.c(composer, fillModifier)
            val nodeConstructor = u2.g_2.b
            // composer.S chooses between creating the node with nodeConstructor and calling
            // composer.m0(). The four setter calls after it write the measure policy, composition
            // locals, key hash and materialized modifier, and the loading cover repeats this
            // sequence.
            composer.c0()
            if (composer.S) {
                composer.l(nodeConstructor)
            } else {
                composer.m0()
            }
            val setMeasurePolicy = u2.g_2.f
            g1.i_2.G(composer, boxMeasurePolicy, setMeasurePolicy)
            val setCompositionLocals = u2.g_2.e
            g1.i_2.G(composer, localMap, setCompositionLocals)
            val setCompositeKeyHash = u2.g_2.g
            g1.i_2.w(composer, compositeKeyHash, setCompositeKeyHash)
            val nodeAssertion = u2.g_2.h
            g1.i_2.C(composer, nodeAssertion)
            val setModifier = u2.g_2.d
            g1.i_2.G(composer, materializedModifier, setModifier)

            val urlString = resourceUrl.toString()
            val empty = g1.n_2.a
            var cachedState = composer.M()
            // The holder is made only when composer.M() returns the g1.n_2.a sentinel, while the
            // next line writes the current url into it on every pass. A new resourceUrl therefore
            // updates the holder instead of replacing it.
            if (cachedState === empty) {
                cachedState = nz.l(nz.g_2(urlString, emptyMap<String, String>()))
                composer.j0(cachedState)
            }
            val webViewState = cachedState as nz.l
            webViewState.a.value = nz.g_2(urlString, emptyMap<String, String>())

            // These three states, like the later ones, come from rememberWebViewState. They are
            // replaced by new states holding their initial value whenever the check on the web
            // view returns true.
            val documentState = rememberWebViewState(composer, webViewState, null)
            val navigatorState = rememberWebViewState(composer, webViewState, null)
            val scriptState = rememberWebViewState(composer, webViewState, null)

            val webView = webViewState.a()
            // Kotlin's or on Booleans doesn't short-circuit, so every check in this sum runs on
            // every pass.
            val loadKeysChanged = composer.g(webViewState) or composer.g(navigatorState) or
                composer.g(documentState) or composer.g(scriptState)
            var loadEffect = composer.M()
            if (loadKeysChanged || loadEffect === empty) {
                // DownloadCoroutine2 gets the holder and three states, plus null and 8, and
                // g1.i_2.f runs it keyed on webView.
                loadEffect = DownloadCoroutine2(webViewState, navigatorState, documentState, scriptState, null, 8)
                composer.j0(loadEffect)
            }
            g1.i_2.f(composer, webView, loadEffect as Function2<Any?, Any?, Any?>)

            val cssState = rememberWebViewState(composer, webViewState, null)
            val decorationApiState = rememberWebViewState(composer, webViewState, null)
            val selectionApiState = rememberWebViewState(composer, webViewState, null)
            val layoutState = rememberWebViewState(composer, webViewState, null)
            val decorationsState = rememberWebViewState(composer, webViewState, decorations)
            // rememberWebViewState uses its initial value only when it creates the state, so
            // decorations is written again on every pass to keep the state current.
            decorationsState.value = decorations
            // Loading starts as true, which shows the cover drawn further down until something
            // sets this state to false.
            val loadingState = rememberWebViewState(composer, webViewState, java.lang.Boolean.TRUE)

            // Start and top padding packed as an offset
            val paddingOffset = (startPadding.toRawBits().toLong() shl 32) or (topPadding.toRawBits().toLong() and 0xffffffffL)
            val currentOnSelectionApiChanged = com.bumptech.glide.c_2.w(onSelectionApiChanged, composer)
            val setupWebView = webViewState.a()
            // paddingOffset keeps the raw float bits of the start padding in its upper 32 bits and
            // the top padding in its lower 32 bits, so a change to either alters this key. End and
            // bottom padding aren't part of it.
            val setupKeysChanged = composer.g(webViewState) or composer.g(cssState) or composer.g(selectionApiState) or
                composer.f(paddingOffset) or composer.i(currentOnSelectionApiChanged) or composer.g(decorationApiState)
            // controllerBits keeps controller's group from the first mask, where 536870912 is its
            // higher bit. Setup is rebuilt when that bit is set or when the check on controller
            // returns true.
            val controllerBits = dirty and 0x70000000
            val setupChanged = setupKeysChanged or (controllerBits == 536870912 || composer.i(controller)) or
                composer.g(layoutState)
            var setupEffect = composer.M()
            if (setupChanged || setupEffect === empty) {
                setupEffect = tz.c_2(
                    webViewState, cssState, paddingOffset, selectionApiState, currentOnSelectionApiChanged,
                    controller, decorationApiState, layoutState, null
                )
                composer.j0(setupEffect)
            }
            g1.i_2.h(setupWebView, contentPadding, setupEffect as Function2<Any?, Any?, Any?>, composer)

            // The document effect runs keyed on this array through g1.i_2.i. documentChanged below
            // only decides whether a new effect object is made.
            val documentKeys = arrayOf<Any?>(
                documentState.value as mz.d_2?,
                webViewState.a(),
                resourceState,
                loadingState,
                orientation,
                layoutDirection
            )
            val documentStateChanged = composer.g(webViewState) or composer.g(documentState)
            // Each of these masks picks one argument's group: resourceState from 0xe, scrollMode
            // from 0x70000, orientation from 0x380000, layoutDirection from 0x1c00000, and
            // onLocationChange from dirty1's 0x380000. Equality with the group's higher bit means
            // that argument's check returned true.
            val resourceStateBits = dirty and 0xe
            val scrollModeBits = dirty and 0x70000
            val orientationBits = dirty and 0x380000
            val layoutDirectionBits = dirty and 0x1c00000
            val locationChangeBits = dirty1 and 0x380000
            // onDocumentResized is tested through dirty1's 0x1c00000 group at the end of this sum.
            val documentChanged = (layoutDirectionBits == 8388608) or
                (documentStateChanged or (resourceStateBits == 4) or (scrollModeBits == 131072) or (orientationBits == 1048576)) or
                (locationChangeBits == 1048576) or composer.g(loadingState) or ((dirty1 and 0x1c00000) == 8388608)
            var documentEffect = composer.M()
            if (documentChanged || documentEffect === empty) {
                documentEffect = tz.g_2(
                    webViewState, documentState, resourceState, scrollMode, orientation, layoutDirection,
                    onLocationChange, loadingState, onDocumentResized, null
                )
                composer.j0(documentEffect)
            }
            g1.i_2.i(documentKeys, documentEffect as Function2<Any?, Any?, Any?>, composer)

            // Density is read through composer.k with g1_2.h and added to the layout keys, so the
            // layout effect is rebuilt when the check on it returns true.
            val density = composer.k(g1_2.h) as s3.c_2
            val layout = layoutState.value as n0_2?
            val currentResource = resourceState.f.value
            val layoutChanged = composer.g(layoutState) or (resourceStateBits == 4) or composer.g(loadingState) or
                (scrollModeBits == 131072) or (orientationBits == 1048576) or (layoutDirectionBits == 8388608) or
                composer.g(density) or (locationChangeBits == 1048576)
            var layoutEffect = composer.M()
            if (layoutChanged || layoutEffect === empty) {
                // The layout effect gets layoutState, the same flags as the document effect, and
                // density. It runs keyed on the current layout value and on resourceState.f's
                // value.
                layoutEffect = tz.g_2(
                    layoutState, resourceState, loadingState, scrollMode, orientation, layoutDirection,
                    onLocationChange, density, null
                )
                composer.j0(layoutEffect)
            }
            g1.i_2.h(layout, currentResource, layoutEffect as Function2<Any?, Any?, Any?>, composer)

            val linkKeys = arrayOf<Any?>(
                navigatorState.value as mz.m?,
                scriptState.value as mz.s0_2?,
                onInputEvent,
                onLinkActivated,
                contentPadding
            )
            // The three dirty1 groups tested here belong to onInputEvent (0x1c00), onLinkActivated
            // (0xe000) and onDecorationActivated (0x70000).
            val linkChanged = composer.g(navigatorState) or composer.g(scriptState) or composer.f(paddingOffset) or
                ((dirty1 and 0x1c00) == 2048) or ((0xe000 and dirty1) == 16384) or composer.g(decorationsState) or
                ((dirty1 and 0x70000) == 131072)
            var linkEffect = composer.M()
            if (linkChanged || linkEffect === empty) {
                linkEffect = tz.j_2(
                    navigatorState, scriptState, onLinkActivated, paddingOffset, onInputEvent,
                    decorationsState, onDecorationActivated, null
                )
                composer.j0(linkEffect)
            }
            g1.i_2.i(linkKeys, linkEffect as Function2<Any?, Any?, Any?>, composer)

            val decorationApi = decorationApiState.value as mz.l0_2?
            val decorationChanged = composer.g(decorationApiState) or composer.g(decorationsState) or
                (controllerBits == 536870912 || composer.i(controller))
            var decorationEffect = composer.M()
            if (decorationChanged || decorationEffect === empty) {
                // hz.h_2 runs keyed on the decoration API value and decorationsState. controller
                // is handed in, so a new controller yields a new effect.
                decorationEffect = hz.h_2(decorationApiState, decorationsState, controller, null, 1)
                composer.j0(decorationEffect)
            }
            g1.i_2.h(decorationApi, decorationsState, decorationEffect as Function2<Any?, Any?, Any?>, composer)

            val css = cssState.value as mz.i0_2?
            val cssChanged = composer.i(readiumCssInjector) or composer.g(cssState)
            var cssEffect = composer.M()
            if (cssChanged || cssEffect === empty) {
                // The css effect is rebuilt when the check on the injector or on cssState returns
                // true. It runs keyed on the current css value and the injector.
                cssEffect = androidx.lifecycle.z_2(readiumCssInjector, cssState, null, 28)
                composer.j0(cssEffect)
            }
            g1.i_2.h(css, readiumCssInjector, cssEffect as Function2<Any?, Any?, Any?>, composer)

            val loading = loadingState.value as Boolean
            val rectangleShape = e0_2.b
            // Both branches open a group with composer.Y under a different key and close it with
            // composer.q(false).
            if (loading) {
                // Covers the web view with the background color while it loads
                composer.Y(1198158416)
                // The cover fills the box with backgroundColor in rectangleShape, and it takes its
                // own measure policy with false in place of the outer box's true.
                val overlayModifier = b0.q_2.g(u1.n_2.a, backgroundColor, rectangleShape).d(u1.t_2()).d(fillModifier)
                val overlayMeasurePolicy = h0.o_2.d(topStart, false)
                val overlayKeyHash = composer.T.hashCode()
                val overlayLocalMap = composer.m()
                val overlayMaterializedModifier = u1.a_2.c(composer, overlayModifier)
                composer.c0()
                if (composer.S) {
                    composer.l(nodeConstructor)
                } else {
                    composer.m0()
                }
                g1.i_2.G(composer, overlayMeasurePolicy, setMeasurePolicy)
                g1.i_2.G(composer, overlayLocalMap, setCompositionLocals)
                // Here the key hash and node assertion steps go through
                // u6.DoubleHashAndTextHelpers.x with the same setters, in place of the two g1.i_2
                // calls used for the outer box.
                u6.DoubleHashAndTextHelpers.x(overlayKeyHash, composer, setCompositeKeyHash, composer, nodeAssertion)
                g1.i_2.G(composer, overlayMaterializedModifier, setModifier)
                composer.q(true)
                composer.q(false)
            } else {
                composer.Y(1198373680)
                composer.q(false)
            }

            val callbackWebView = webViewState.a()
            val callbackChanged = composer.g(webViewState) or composer.i(actionModeCallback)
            var callbackEffect = composer.M()
            if (callbackChanged || callbackEffect === empty) {
                callbackEffect = hz.l(webViewState, actionModeCallback, null, 1)
                composer.j0(callbackEffect)
            }
            g1.i_2.h(callbackWebView, actionModeCallback, callbackEffect as Function2<Any?, Any?, Any?>, composer)

            val currentOrientation = com.bumptech.glide.c_2.w(orientation, composer)
            // Opens a group keyed by readiumCssInjector.a. The composer.q(false) after m7.a_2.g
            // closes it, and composer.q(true) then closes the outer box.
            composer.W(-1485349713, readiumCssInjector.a)
            val backgroundModifier = b0.q_2.g(fillModifier, backgroundColor, rectangleShape)
            val paddedModifier = h0.c_2.g(backgroundModifier, startPadding, topPadding, contentPadding.b, contentPadding.c)
            var onCreated = composer.M()
            // onCreated is built once from pz.s(28) and has no keys. onUpdate follows
            // currentOrientation, and onRelease is rebuilt when resourceState's group equals 4.
            if (onCreated === empty) {
                onCreated = pz.s(28)
                composer.j0(onCreated)
            }
            val orientationChanged = composer.i(currentOrientation)
            var onUpdate = composer.M()
            if (orientationChanged || onUpdate === empty) {
                onUpdate = rm.m(12, currentOrientation)
                composer.j0(onUpdate)
            }
            val resourceStateChanged = resourceStateBits == 4
            var onRelease = composer.M()
            if (resourceStateChanged || onRelease === empty) {
                onRelease = rm.m(13, resourceState)
                composer.j0(onRelease)
            }
            // In the last argument, dirty shl 9 moves webViewClient's group (128 or 256) into
            // 0x70000, giving 65536 or 131072 next to the fixed 0x40030.
            m7.a_2.g(
                webViewState,
                onCreated as Function1<Any?, Any?>,
                paddedModifier,
                onUpdate as Function1<Any?, Any?>,
                onRelease as Function1<Any?, Any?>,
                webViewClient,
                null,
                composer,
                0x40030 or ((dirty shl 9) and 0x70000)
            )
            composer.q(false)
            composer.q(true)
        } else {
            composer.S()
        }
        // The restart lambda gets every argument and the original changed rather than dirty, so a
        // later call through scope.d rebuilds both masks itself.
        val scope = composer.s()
        if (scope != null) {
            scope.d = tz.b_2(
                resourceState, resourceUrl, webViewClient, backgroundColor, contentPadding, scrollMode,
                orientation, layoutDirection, readiumCssInjector, controller, decorations, actionModeCallback,
                onSelectionApiChanged, onInputEvent, onLinkActivated, onDecorationActivated, onLocationChange,
                onDocumentResized, changed
            )
        }
    }

    /**
     * Remembers a mutable state that is recreated whenever the web view changes.
     */
    private fun rememberWebViewState(composer: g1.t_2, webViewState: nz.l, initial: Any?): c1_2<Any?> {
        // This check runs on every call, even when the slot is already filled. A true result
        // replaces the stored state with a new one holding initial, dropping the old value.
        val webViewChanged = composer.g(webViewState.a() as nz.e_2?)
        var cached = composer.M()
        if (webViewChanged || cached === g1.n_2.a) {
            cached = g1.i_2.y(initial)
            composer.j0(cached)
        }
        return cached as c1_2<Any?>
    }

    @JvmStatic
    @Synchronized
    fun loadStatisticRecord(context: Context?): eq.q_2 {
        return try {
            // A missing or empty stored string gives a fresh eq.q_2(1). Any Throwable from reading
            // or from eq.q_2 is logged through ux.a_2.b and also yields a fresh record, so callers
            // never see an exception.
            val record = x8.h_2.b(context, "alipay_cashier_statistic_record", null, null)
            if (TextUtils.isEmpty(record)) {
                eq.q_2(1)
            } else {
                eq.q_2(record)
            }
        } catch (e: Throwable) {
            ux.a_2.b(e)
            eq.q_2(1)
        }
    }

    @JvmStatic
    @Synchronized
    fun saveStatisticRecord(context: Context?, record: eq.q_2) {
        try {
            // Stores record.a() under the same key that loadStatisticRecord reads. Failures are
            // logged and swallowed, so a lost write isn't reported.
            x8.h_2.m(context, "alipay_cashier_statistic_record", record.a(), null)
        } catch (e: Throwable) {
            ux.a_2.b(e)
        }
    }

    @JvmStatic
    @Synchronized
    fun removeStatisticRecords(context: Context?, value: String?) {
        // A null context or an empty value does nothing, and so does an empty stored record.
        if (context == null || TextUtils.isEmpty(value)) return
        val record = loadStatisticRecord(context)
        if (record.a.isEmpty()) return
        try {
            // Keys are collected first and removed in a second loop, since removing while
            // iterating over the entries would throw ConcurrentModificationException. Every key
            // mapped to value is removed; for example, two keys holding "x" both go.
            val keys = ArrayList<Any?>()
            for (entry in record.a.entries) {
                if (value == entry.value) {
                    keys.add(entry.key)
                }
            }
            for (key in keys) {
                record.a.remove(key)
            }
            saveStatisticRecord(context, record)
            keys.size
        } catch (e: Throwable) {
            // On failure the stored record is replaced by a fresh eq.q_2(1), so all entries are
            // lost, not just the matching ones.
            ux.a_2.b(e)
            record.a.size
            saveStatisticRecord(context, eq.q_2(1))
        }
    }

    @JvmStatic
    @Synchronized
    fun putStatisticRecord(context: Context?, value: String?, key: String?) {
        if (context == null || TextUtils.isEmpty(value)) return
        // An empty or null key is replaced by a random UUID, so each such call adds a new entry
        // instead of overwriting one.
        val recordKey = if (TextUtils.isEmpty(key)) UUID.randomUUID().toString() else key
        val record = loadStatisticRecord(context)
        // The map is cleared only when it already holds more than 20 entries. At 20 entries, a new
        // key makes 21; the next put then clears everything before adding, leaving 1.
        if (record.a.size > 20) {
            record.a.clear()
        }
        record.a[recordKey] = value
        saveStatisticRecord(context, record)
    }

    @JvmStatic
    fun toReaderModel(source: bz.b_2, mapper: cz.j_2): mz.a_2 {
        // label is mapper.c applied to source.c. source.b must be an oz.f_2, or the cast throws
        // ClassCastException. Only the oz.e_2 and oz.g_2 cases give a name, and any other subtype
        // throws a3.e_2(). targetDetail is set only for oz.g_2 and is null otherwise.
        val label = mapper.c.invoke(source.c) as String
        val target = source.b
        val targetName = when (val kind = target as oz.f_2) {
            is oz.e_2 -> kind.b
            is oz.g_2 -> kind.c
            else -> throw a3.e_2()
        }
        val targetDetail = (target as? oz.g_2)?.b
        return mz.a_2(source.a, source.c as bz.a_2, label, targetName, targetDetail)
    }

    /**
     * Returns a pair whose a is a lower and b an upper approximation of type. When wv.c_2.l holds,
     * both bounds from wv.c_2.m and wv.c_2.I are approximated and the pair is rebuilt from their
     * lower and upper parts. A captured projection gives one side from the projection type and the
     * other from c9.a_2.u(type). Types whose argument and parameter counts match are approximated
     * argument by argument.
     */
    @JvmStatic
    fun approximateCapturedTypes(type: z_2): bw.a_2 {
        if (wv.c_2.l(type)) {
            val lowerBounds = approximateCapturedTypes(wv.c_2.m(type))
            val upperBounds = approximateCapturedTypes(wv.c_2.I(type))
            val lower = wv.c_2.i(wv.c_2.f(wv.c_2.m(lowerBounds.a as z_2), wv.c_2.I(upperBounds.a as z_2)), type)
            val upper = wv.c_2.i(wv.c_2.f(wv.c_2.m(lowerBounds.b as z_2), wv.c_2.I(upperBounds.b as z_2)), type)
            return bw.a_2(lower, upper)
        }
        val constructor = type.Q()
        if (type.Q() is jv.b_2) {
            val projection = (constructor as jv.b_2).x()
            val projectionType = projection.b()
            val approximated = b1_2.h(projectionType, type.X())
            // Only IN_VARIANCE and OUT_VARIANCE are expected here; any other projection throws
            // AssertionError.
            when (projection.a()) {
                e1_2.IN_VARIANCE -> {
                    val nothingType = c9.a_2.u(type).o()
                    return bw.a_2(approximated, nothingType)
                }
                e1_2.OUT_VARIANCE -> {
                    val nullableAnyType = b1_2.h(c9.a_2.u(type).n(), type.X())
                    return bw.a_2(nullableAnyType, approximated)
                }
                else -> throw AssertionError("Only nontrivial projections should have been captured, not: $projection")
            }
        }
        // A type with no arguments, or with a count different from its constructor's parameters,
        // skips this loop and is returned as both bounds.
        if (type.D().isNotEmpty() && type.D().size == constructor.parameters.size) {
            val lowerArguments = ArrayList<bw.e_2>()
            val upperArguments = ArrayList<bw.e_2>()
            val arguments = type.D()
            val parameters = constructor.parameters
            for ((argument, typeParameter) in arguments.zip(parameters)) {
                val parameterVariance = typeParameter.F()
                // A star argument is treated as an out projection. Other arguments combine the
                // parameter's declared variance with the argument's own through y0_2.b.
                val variance = if (argument.c()) {
                    e1_2.OUT_VARIANCE
                } else {
                    y0_2.b(parameterVariance, argument.a())
                }
                // Invariant uses the argument type for both b and c. In-variance puts
                // mv.d_2.e(typeParameter).o() in c, and out-variance puts .n() in b, with the
                // argument type on the other side.
                val typeArgument = when (variance) {
                    e1_2.INVARIANT -> bw.e_2(typeParameter, argument.b(), argument.b())
                    e1_2.IN_VARIANCE -> bw.e_2(typeParameter, argument.b(), mv.d_2.e(typeParameter).o())
                    e1_2.OUT_VARIANCE -> bw.e_2(typeParameter, mv.d_2.e(typeParameter).n(), argument.b())
                    else -> throw a3.e_2()
                }
                // Star projections are kept as they are on both sides
                if (argument.c()) {
                    lowerArguments.add(typeArgument)
                    upperArguments.add(typeArgument)
                    continue
                }
                // Each side is approximated again and recombined. The lower argument takes the in
                // side's b and the out side's a, and the upper argument takes the reverse; the
                // recursion ends at types without arguments.
                val inBounds = approximateCapturedTypes(typeArgument.b)
                val outBounds = approximateCapturedTypes(typeArgument.c)
                val parameter = typeArgument.a
                lowerArguments.add(bw.e_2(parameter, inBounds.b as z_2, outBounds.a as z_2))
                upperArguments.add(bw.e_2(parameter, inBounds.a as z_2, outBounds.b as z_2))
            }
            // If any lower argument fails xv.d_2.a.b between its b and c, the lower type falls
            // back to c9.a_2.u(type).n() instead of being rebuilt.
            val inconsistent = lowerArguments.any { !xv.d_2.a.b(it.b, it.c) }
            val lowerType = if (inconsistent) c9.a_2.u(type).n() else captureTypeArguments(type, lowerArguments)
            val upperType = captureTypeArguments(type, upperArguments)
            return bw.a_2(lowerType, upperType)
        }
        return bw.a_2(type, type)
    }

    @JvmStatic
    fun buildUrl(uri: URI, path: String, params: List<n3_2>, fragment: String?): String? {
        // A URI without a scheme or authority, such as an opaque mailto: URI, returns null. A raw
        // authority carries any user info and port along unchanged.
        val scheme = uri.scheme ?: return null
        val rawAuthority = uri.rawAuthority ?: return null
        // Nothing of uri's own path, query or fragment is used. The query comes only from params
        // joined with '&' through the gq.r(7) transform, and path is appended as given, so a
        // caller must supply its leading "/".
        val query = params.joinToString("&", transform = gq.r(7) as (n3_2) -> CharSequence)
        val builder = StringBuilder()
        builder.append(scheme)
        builder.append("://")
        builder.append(rawAuthority)
        builder.append(path)
        // An empty params list leaves out the '?' entirely, and a null or empty fragment leaves
        // out the '#'.
        if (query.isNotEmpty()) {
            builder.append('?')
            builder.append(query)
        }
        if (!fragment.isNullOrEmpty()) {
            builder.append('#')
            builder.append(fragment)
        }
        return builder.toString()
    }

    @JvmStatic
    fun charset(contentType: cs.h_2): Charset? {
        // Returns null when contentType has no charset parameter or when its name is illegal or
        // unsupported. Both IllegalCharsetNameException and UnsupportedCharsetException from
        // Charset.forName are IllegalArgumentException subclasses.
        val name = contentType.D("charset") ?: return null
        return try {
            Charset.forName(name)
        } catch (e: IllegalArgumentException) {
            null
        }
    }

    @JvmStatic
    fun colorResource(composer: g1.o_2, id: Int): Long {
        val composerImpl = composer as g1.t_2
        // Context and Resources come from the two AndroidCompositionLocals entries, and the color
        // is resolved with the context's theme, so theme-dependent color resources follow the
        // current theme. The resulting int then goes through e0_2.c.
        val context = composerImpl.k(AndroidCompositionLocals_androidKt.b) as Context
        val resources = composerImpl.k(AndroidCompositionLocals_androidKt.c) as Resources
        val theme = context.theme
        return e0_2.c(resources.getColor(id, theme))
    }

    @JvmStatic
    fun createFailure(exception: Throwable): n_2 {
        return n_2(exception)
    }

    @JvmStatic
    fun createFlexibleType(lowerBound: x_2, upperBound: x_2): hw.a_2 {
        // With d4_2.a true, both bounds must be hw.i_2 values whose b is a d0_2, and the result
        // wraps wv.c_2.f of the two. Otherwise both are cast to hw.a_2, and equal bounds return
        // lower itself with no wrapper.
        if (d4_2.a) {
            val lower = (lowerBound as hw.i_2).b as d0_2
            val upper = (upperBound as hw.i_2).b as d0_2
            val flexibleType = wv.c_2.f(lower, upper)
            return hw.i_2(flexibleType, null)
        }
        val lower = lowerBound as hw.a_2
        val upper = upperBound as hw.a_2
        return if (lower == upper) lower else hw.j_2(
            lower,
            upper,
            false,
            null
        )
    }

    @JvmStatic
    fun filterMatchingItems(items: List<*>, shelfId: Long, map: LinkedHashMap<*, *>): List<Any?> {
        // A shelfId of -1 selects the QueryStringMapper built from map; any other id selects the
        // an.w_2 predicate for that id. Matches are reduced to each rn.l's a and sorted with
        // eq.l(0), and sortedWith keeps equal elements in their filtered order. An item that isn't
        // an rn.l throws ClassCastException.
        val predicate = (if (shelfId == -1L) QueryStringMapper(map, 2) else an.w_2(shelfId, 4)) as Function1<Any?, Any?>
        val matching = items.filter { predicate.invoke(it) as Boolean }
        return matching
            .map { (it as rn.l).a }
            .sortedWith(eq.l(0) as Comparator<Any?>)
    }

    @JvmStatic
    fun forEachEntry(headers: js.k_2, action: Function2<String, List<*>, Any?>) {
        // Each key must be a String and each value a List, or the cast throws ClassCastException
        // before action runs for that entry.
        for (entry in headers.h() as Set<Map.Entry<*, *>>) {
            action.invoke(entry.key as String, entry.value as List<*>)
        }
    }

    @JvmStatic
    fun itemCount(collection: wt.g_2): Int {
        return collection.a().size
    }

    @JvmStatic
    fun migrateWorkDatabase(context: Context) {
        // Does nothing unless the database exists at the default path. Files are moved with
        // File.renameTo into the directory from s7.a_2.a.a(context), and each companion, named by
        // appending a suffix from s7.m.b, moves along with the database.
        val databasePath = context.getDatabasePath("androidx.work.workdb")
        if (databasePath.exists()) {
            r7.n_2.d().a(s7.m.a, "Migrating WorkDatabase to the no-backup directory")
            val currentDatabase = context.getDatabasePath("androidx.work.workdb")
            val targetDatabase = File(s7.a_2.a.a(context), "androidx.work.workdb")
            val companionFiles = s7.m.b.associate { suffix ->
                File(currentDatabase.path + suffix) to File(targetDatabase.path + suffix)
            }
            // Adding the main pair to the map appends it after the companions, so the main file
            // moves last. A missing source is skipped, an existing destination is only logged as
            // overwritten, and a failed rename is logged without throwing.
            for ((source, destination) in companionFiles + (currentDatabase to targetDatabase)) {
                if (source.exists()) {
                    if (destination.exists()) {
                        r7.n_2.d().g(s7.m.a, "Over-writing contents of $destination")
                    }
                    val message = if (source.renameTo(destination)) {
                        "Migrated $source$destination"
                    } else {
                        "Renaming $source$destination failed"
                    }
                    r7.n_2.d().a(s7.m.a, message)
                }
            }
        }
    }

    @JvmStatic
    fun parseQuery(query: String?): List<n3_2> {
        // A null query gives an empty list. Empty pieces from "&&" or a trailing '&' are dropped,
        // and repeated keys stay in their order.
        if (query == null) return emptyList()
        return query.split('&')
            .filter { it.isNotEmpty() }
            .map {
                // The key is everything before the first '=', and the value is everything after
                // it, or "" when there is no '='. So "flag" gives ("flag", "") and "t=a=b" gives
                // ("t", "a=b"). URLDecoder turns '+' into a space and throws
                // IllegalArgumentException on a malformed % escape, which reaches the caller.
                val key = URLDecoder.decode(it.substringBefore('='), Charsets.UTF_8.name())
                val value = URLDecoder.decode(it.substringAfter('=', ""), Charsets.UTF_8.name())
                n3_2(key, value)
            }
    }

    @JvmStatic
    fun randomUuid(): mw.b_2 {
        // The 16 bytes come from mw.a_2.a before any bits are forced, and b_2.x then reads the two
        // halves from offsets 0 and 8.
        val bytes = ByteArray(16)
        mw.a_2.a.nextBytes(bytes)
        // Version 4 and the IETF variant
        bytes[6] = bytes[6].and(15).or(64.toByte())
        bytes[8] = bytes[8].and(63.toByte()).or(128.toByte())
        val highBits = b_2.x(0, bytes)
        val lowBits = b_2.x(8, bytes)
        return if (highBits == 0L && lowBits == 0L) mw.b_2.c else mw.b_2(highBits, lowBits)
    }

}
