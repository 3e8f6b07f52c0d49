package app.quote

import app.alipay.AlipayPaymentHandler
import app.callbacks.SwitchFunction0
import app.callbacks2.ReceiverDispatcher
import app.channel.ChannelOutcome
import app.channel.ClosedOutcome
import app.channel.FailedOutcome
import app.channel.ReceiveQueue
import app.compose.GestureCallbacks
import app.compose.GestureState
import app.content.ResourceContent
import app.coroutines.StartMode
import app.coroutines.TaskLauncher
import app.coroutines.TaskScope
import app.decode.DecodingError
import app.decode.OutOfMemoryDecodeError
import app.dialog.NotificationDialog
import app.flow.FlowOps
import app.flowinternal.FlowMarkers
import app.flowinternal.SamplerCancelledException
import app.htmltheme.MessageIds
import app.util9.WebThemeUtil
import app.links.LinkEntry
import app.lookup.LinkLookup
import app.math.MathUtils
import app.model2.NotificationDetail
import com.pelnetec.talnenia.entity.notification.NotificationEntity as NotificationItem
import app.navhost.ComposeScreenNavigator
import app.navigation.ScreenEntry
import app.pointer.PointerScope
import app.publication.ContentLayout
import app.publication.PageEntry
import app.reader5.DataUriMasker
import app.reader5.FixedSize
import app.reader5.ReaderHtmlInjectionContext
import app.reader5.RecordFactory
import app.reader5.ViewportState
import app.resourceload.ResourceLoadRequest
import app.resourceload.ResourceRequestHandler
import app.resourceload.ResourceRequestSelector
import app.resources.OverriddenResource
import app.resources.RecorderProvider
import app.resources.ResourceRouter
import app.result.ReadError
import app.result.ResourceRequest
import app.result.ResourceUrl
import app.result.ResultFailure
import app.result.ResultSuccess
import app.serialization.JsonCodec
import app.settings.EpubSettings
import app.state.ComposeStates
import app.state.MutableStateHolder
import app.statelist.ObservableEntryList
import app.store.DialogDismissHandler
import app.text2.TextUtils2
import app.theme.ThemeState
import app.urls.UrlParser
import app.util11.ListUtils
import app.util7.WorkUtils
import app.talnenia.functions.CharsetHolder
import app.web.ReaderWebView
import app.web.WebViewHolder
import app.webbridge.IgnoreResultCallback
import app.webbridge.ResourceListener
import app.webbridge.WebBridge
import app.webbridge.WebBridgeDispatcher
import com.google.android.gms.internal.measurement.b4_2
import com.pelnetec.talnenia.ui.home.HomeMainActivity
import com.pelnetec.talnenia.ui.reader.readium.FixedPageHost
import com.pelnetec.talnenia.ui.reader.readium.HtmlResourceFilter
import com.pelnetec.talnenia.ui.reader.readium.LocatorPredicate
import com.pelnetec.talnenia.ui.reader.readium.ReaderFlowOperator
import com.pelnetec.talnenia.ui.reader.readium.ReaderLambda2
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref
import org.readium.r2.navigator.epub.EpubNavigatorFragment
import org.readium.r2.navigator.pager.R2EpubPageFragment
import v9.Logger2

/** Members of ReaderSuspendLambda that nothing in the app calls; moved out unchanged: they need classes that exist nowhere
 * (and Readium navigator, Compose navigation and kotlinx flow internals). Only label 3 is built (ReaderActivityCallbacks). */
private class ReaderSuspendLambdaPending(
    var receiver: Any?,
    val first: Any?,
    val second: Any?,
    val label: Int,
) {
    fun invokeSuspend(result: Any?): Any? {
        when (label) {
            0 -> {
                val receiver = this.receiver as QuoteImageSaver
                val first = this.first as QuoteImageRequest
                val second = this.second as SwitchFunction0
                // The result is true when save returns without throwing. Any exception yields
                // false instead of propagating.
                return try {
                    receiver.albumWriter.save(
                        first.image,
                        QuoteImageCallback(first, 0),
                        QuoteImageCallback(first, 1),
                        ReceiverDispatcher(1, receiver, QuoteImageSaver::class.java, "failureCode", "failureCode(Ljava/lang/Exception;)Ljava/lang/String;", 0, 6),
                        SwitchFunction0(13, second, receiver)
                    )
                    true
                } catch (e: Exception) {
                    val z = e as? QuoteImageSaveException
                    // Falls back to "write" when the exception is not a QuoteImageSaveException or
                    // carries no operation.
                    val api = z?.operation ?: "write"
                    Logger2.warn(
                        TextUtils2.join(
                            "\u6458\u5f55\u56fe\u7247\u4fdd\u5b58\u76f8\u518c\u5931\u8d25\uff1a",
                            "mediastore#".plus(api),
                            " ",
                            e.javaClass.simpleName
                        )
                    )
                    false
                }
            }
            1 -> {
                val receiver = this.receiver as FixedPageHost
                val first = this.first as ViewportState
                val second = this.second as MutableStateHolder
                val transformState = receiver.transformState
                val pages = receiver.pages
                // An index outside pages gives null, and then nothing is changed.
                val entry = ListUtils.getOrNull((second.value as Number).toInt(), pages) as PageEntry?
                if (entry != null) {
                    val link = entry.link
                    if (link != null) {
                        val href = link.href.toString()
                        // A running zoom animation is stopped before maxScale changes.
                        if (receiver.zoomAnimation.animator != null) {
                            receiver.stopZoomAnimation()
                        }
                        val textLength = receiver.textLength
                        // Maximum scale derived from text length and viewport area.
                        val widthScale = if (textLength > 0L && first.isMeasured()) {
                            b4_2.j(
                                Math.sqrt(textLength * 0.08333333333333333 / 14.0 / (first.width * first.height)),
                                2.0,
                                3.0
                            )
                        } else {
                            // Without positive text or a measured viewport, 3.0 is used and no
                            // division by the viewport area happens.
                            3.0
                        }
                        receiver.maxScale = widthScale
                        val desired = FixedSize.from(transformState.value as FixedSize)
                        val newValue = RecordFactory.create(
                            desired,
                            first,
                            receiver.fitScale(href, first),
                            receiver.maxScale
                        )
                        // The transform is applied only when the recomputed value differs from
                        // desired, or the current state no longer matches desired.
                        if (newValue != desired || transformState.value != desired) {
                            receiver.applyTransform(newValue)
                        }
                    }
                }
                return Unit
            }
            2 -> {
                val element = this.receiver
                val predicate = this.second as LocatorPredicate
                // True whenever element differs from first. The predicate runs only when they are
                // equal.
                return element != first || predicate.invoke(element) as Boolean
            }
            4 -> {
                val path = this.second as String
                val bytes = this.receiver as ByteArray
                val filter = this.first as HtmlResourceFilter
                // In pass-through mode the original bytes are returned untouched.
                return if (filter.isPassThrough.invoke() as Boolean) {
                    ResultSuccess(bytes)
                } else {
                    val decodedSpec = filter.contextFor.invoke(path) as ReaderHtmlInjectionContext
                    val charset = CharsetHolder.defaultCharset
                    // Decoding and re-encoding use the same charset, so bytes the masker leaves
                    // alone come out unchanged.
                    val text = String(bytes, charset)
                    val rewritten = DataUriMasker.mask(text, decodedSpec.config, ReaderLambda2(decodedSpec, filter, path, 5))
                    ResultSuccess(rewritten.toByteArray(charset))
                }
            }
            5 -> {
                val receiver = this.receiver as WebViewHolder
                val first = this.first as MutableStateHolder
                val second = this.second as ResourceLoadRequest
                val webView = receiver.currentWebView() as ReaderWebView?
                if (webView != null) {
                    // Nothing is sent unless the state flag is true and a web view exists.
                    val nativeWebView = if (first.value as Boolean) webView else null
                    if (nativeWebView != null) {
                        val data = second.url as ResourceUrl
                        // The URL is serialized to JSON and then quoted so it can be embedded as a
                        // JavaScript string argument. The script result is ignored.
                        nativeWebView.evaluateJavascript(
                            TextUtils2.wrap(
                                "singleInitialization.loadResource(",
                                WorkUtils.quoteString(JsonCodec.instance.toJson(data).toString()),
                                ");"
                            ),
                            IgnoreResultCallback()
                        )
                    }
                }
                return Unit
            }
            6 -> {
                val receiver = this.receiver as TaskScope
                val first = this.first as MutableStateHolder
                val second = this.second as ResourceLoadRequest
                val value = first.value as ResourceListener?
                if (value != null) {
                    val flow = ComposeStates.observe(ResourceRequestSelector(second, 0))
                    val wrapper = ResourceRequestHandler(value, null, 0)
                    // Both observers run in receiver, so they end when that scope ends. Selectors
                    // 0 and 1 each feed their own handler.
                    FlowOps.launchIn(ReaderFlowOperator(6, flow, wrapper), receiver)
                    val flow2 = ComposeStates.observe(ResourceRequestSelector(second, 1))
                    val wrapper2 = ResourceRequestHandler(value, null, 1)
                    FlowOps.launchIn(ReaderFlowOperator(6, flow2, wrapper2), receiver)
                }
                return Unit
            }
            7 -> {
                val receiver = this.receiver as WebViewHolder
                val webView = receiver.currentWebView() as ReaderWebView?
                if (webView != null) {
                    val first = this.first as MutableStateHolder
                    val second = this.second as MutableStateHolder
                    // Both the bridge and the dispatcher are bound to the same web view.
                    first.value = WebBridge(webView, null)
                    second.value = WebBridgeDispatcher(webView, null)
                }
                return Unit
            }
            8 -> {
                val receiver = this.receiver as AlipayPaymentHandler
                // A payment attempt that is no longer current is cancelled here, so its pay action
                // never runs.
                if (!receiver.isCurrent(this.first as PaymentAttempt)) {
                    throw CancellationException("Alipay attempt superseded")
                }
                return receiver.payAction.invoke(receiver.host, this.second as String)
            }
            9 -> {
                val protection = UrlParser.parse(this.receiver as String)
                // A string that does not parse produces Unit and nothing is invoked.
                return if (protection == null) {
                    Unit
                } else {
                    val currentClient = (this.first as WebBridge).client
                    if (currentClient != null) {
                        val second = this.second as String
                        (currentClient.c as Function2<Any?, Any?, Any?>).invoke(protection, second)
                    }
                    Unit
                }
            }
            10 -> {
                val second = this.second as ResourceContent
                val receiver = this.receiver as ResourceRouter
                val entry = LinkLookup.find(receiver.links, this.first as ResourceRequest) as LinkEntry?
                val canonicalHref = entry?.href
                // The override is used only when the request resolves to a link and that link's
                // href is a key in overrides. Otherwise the content passes through unchanged.
                return if (canonicalHref != null && (receiver.overrides as Map<*, *>).containsKey(canonicalHref)) {
                    OverriddenResource(receiver, second, canonicalHref)
                } else {
                    second
                }
            }
            11 -> {
                val value = (this.receiver as MutableStateHolder).value as Iterable<*>
                val first = this.first as ComposeScreenNavigator
                val second = this.second as ObservableEntryList
                for (item in value) {
                    val entry = item as ScreenEntry
                    // A transition is finished only for entries found neither in the back stack
                    // nor in the observable list.
                    if (!(first.state().backStack.flow.value as List<*>).contains(entry) && !second.contains(entry)) {
                        first.state().finishTransition(entry)
                    }
                }
                return Unit
            }
            12 -> {
                val receiver = this.receiver as TaskScope
                val first = this.first as PointerScope
                val second = this.second as GestureState
                // Both gesture jobs start undispatched, so each runs in the caller until its first
                // suspension. Only the second job is returned.
                TaskLauncher.launch(receiver, null, StartMode.UNDISPATCHED, GestureCallbacks(first, second, null, 1), 1)
                return TaskLauncher.launch(receiver, null, StartMode.UNDISPATCHED, GestureCallbacks(first, second, null, 2), 1)
            }
            13 -> {
                val receiver = this.receiver as HomeMainActivity
                // The dialog is created once and reused across calls.
                if (receiver.notificationDialog == null) {
                    receiver.notificationDialog = NotificationDialog(receiver)
                }
                val dialog = receiver.notificationDialog
                // The dismiss listener is reset on every call, even when the dialog is already
                // showing.
                dialog?.setOnDismissListener(DialogDismissHandler(5, receiver))
                // When the dialog is already visible, its content is left as it is and nothing is
                // recorded.
                if (!receiver.notificationDialog!!.isShowing) {
                    receiver.notificationDialog!!.show()
                    val holder = receiver.notificationDialog!!
                    val first = this.first as NotificationItem
                    val second = this.second as NotificationDetail?
                    holder.message = first
                    holder.titleTextView.text = first.title
                    holder.subTitleTextView.text = android.text.Html.fromHtml(first.content, 256)
                    if (second != null) {
                        val pageHtml = NotificationDialog.wrapHtml(second.html)
                        // The flag passed is the negation of night mode.
                        val documentHtml = WebThemeUtil.applyTheme(pageHtml, !ThemeState.isNightMode())
                        holder.contentWebView().loadDataWithBaseURL("", documentHtml, "text/html", "UTF-8", "")
                        val lp = holder.contentWebView().layoutParams
                        // A height of -2 is WRAP_CONTENT, so the web view sizes itself to the
                        // loaded HTML.
                        lp.height = -2
                        holder.contentWebView().layoutParams = lp
                    }
                    RecorderProvider.recorder().record("DialogMessageIdClosed", MessageIds.idOf(first))
                }
                return Unit
            }
            14 -> {
                return try {
                    val receiver = this.receiver as Function1<Any?, Any?>
                    val decoded = receiver.invoke(this.first)
                    ResultSuccess(decoded)
                } catch (e: Exception) {
                    val error = (second as Function1<Any?, Any?>).invoke(e) as ReadError
                    val decodeException = DecodingError("Decoding Error", error)
                    ResultFailure(decodeException)
                } catch (e: OutOfMemoryError) {
                    ResultFailure(OutOfMemoryDecodeError(e))
                }
            }
            15 -> {
                val raw = (this.receiver as ChannelOutcome).holder
                val first = this.first as Ref.ObjectRef<Any?>
                // Only a non-failed outcome is stored as the latest value.
                val failed = raw is FailedOutcome
                if (!failed) {
                    first.element = raw
                }
                val second = this.second as ReceiveQueue
                if (failed) {
                    (raw as? ClosedOutcome)?.cause?.let { throw it }
                    second.cancel(SamplerCancelledException())
                    // DONE marks the end for the sampling loop after the queue is cancelled.
                    first.element = FlowMarkers.DONE
                }
                return Unit
            }
            else -> {
                val receiver = this.receiver as EpubSettings
                val first = this.first as EpubNavigatorFragment
                val second = this.second as Ref.ObjectRef<Any?>
                // second holds the settings from the previous run and is the baseline for the
                // change checks below.
                val previous = second.element as EpubSettings
                val oldBackground = previous.backgroundColor?.argb ?: previous.theme.backgroundColor
                val newBackground = receiver.backgroundColor?.argb ?: receiver.theme.backgroundColor
                val newFontSize = receiver.fontSize
                // The background is repainted only when the effective colour changed. An explicit
                // backgroundColor wins over the theme colour.
                if (oldBackground != newBackground) {
                    val fragmentView = first.r()
                    fragmentView.setBackgroundColor(receiver.backgroundColor?.argb ?: receiver.theme.backgroundColor)
                }
                // Text zoom is pushed only for reflowable layouts, and only when the font size
                // changed.
                if (first.s().b == ContentLayout.REFLOWABLE && previous.fontSize != newFontSize) {
                    val adapter = first.q()
                    if (adapter != null && !first.h.c) {
                        val staleData = adapter.fragments
                        var index = 0
                        val count = staleData.size()
                        while (index < count) {
                            staleData.keyAt(index)
                            val pageFragment = staleData.valueAt(index) as? R2EpubPageFragment
                            if (pageFragment != null) {
                                // Example: a fontSize of 1.25 gives a zoom of 125.
                                val zoom = MathUtils.roundToInt(100 * newFontSize)
                                pageFragment.h = zoom
                                val webView = pageFragment.b
                                if (webView != null) {
                                    val settings = webView.settings
                                    settings?.textZoom = zoom
                                }
                            }
                            index++
                        }
                    }
                }
                // The new settings become the baseline only after every change has been applied.
                second.element = receiver
                return Unit
            }
        }
    }
}
