package app.dispatch

import direction.Href
import android.graphics.Rect
import android.view.ScrollCaptureSession
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.drm.DrmKeyRequest
import com.pelnetec.talnenia.ui.reader.readium.ReaderLinkRequest
import com.pelnetec.talnenia.ui.reader.readium.ReaderResourceLoader
import com.pelnetec.talnenia.tools.download.DownloadCallback
import com.pelnetec.talnenia.tools.download.DownloadInfoStore
import com.pelnetec.talnenia.ui.reader.readium.ReadiumReaderActivity
import com.pelnetec.talnenia.ui.reader.readium.ReaderCommand
import com.pelnetec.talnenia.ui.reader.readium.ReaderCommandRunner
import com.pelnetec.talnenia.ui.reader.readium.ReaderKeyLoader
import com.pelnetec.talnenia.ui.reader.readium.ReaderLocation
import com.pelnetec.talnenia.ui.reader.readium.ReaderNavigator
import com.pelnetec.talnenia.ui.reader.readium.ReaderResources
import com.pelnetec.talnenia.ui.reader.readium.ReaderTokenRequest
import com.pelnetec.talnenia.ui.reader.readium.ResourceCallback
import com.pelnetec.talnenia.ui.user.DeleteAccountActivity
import com.pelnetec.talnenia.ui.user.FavoriteBookListActivity
import com.pelnetec.talnenia.ui.user.qr.QrLoginActivity
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import java.util.concurrent.atomic.AtomicBoolean
import java.util.function.Consumer
import javax.net.ssl.HttpsURLConnection
import org.json.JSONObject

/** Members of PurchaseLoadCoroutine that nothing in the app calls; moved out unchanged: they need classes that exist nowhere
 * (obfuscated library and app internals such as n8.a_2, ho.k_2, tw.d0_2, b1.w_2). Kinds 0-15, 17, 19-25, 27, 28 and 29 (else), and kind 26's
 * receiver cast (its builder, WidgetSyncCoroutine, runs it through withContext with a CoroutineScope).
 * Kinds 9 and 25 were moved later: their only builders (ScriptResultCallback, TrialShelfAddCoroutine)
 * are excluded and outside the app's closure, and the bodies need ReaderResourceLoader/ReaderLinkRequest
 * and mm.*, rn.*, iy.*, lg.*, ho.* that exist nowhere. */
private class PurchaseLoadCoroutinePending {
    // --- from the constructors
    constructor(mutex: cx.c_2, action: Function2<*, *, *>, continuation: Continuation<*>?) : super(2, continuation) {
        kind = 2
        subject = mutex
        extra = action as kotlin.coroutines.jvm.internal.SuspendLambda
    }

    constructor(
        channel: io.ktor.utils.io.n_2,
        block: Function2<*, *, *>,
        dispatcher: tw.x_2?,
        continuation: Continuation<*>?,
    ) : super(2, continuation) {
        kind = 19
        captured = channel
        subject = block as kotlin.coroutines.jvm.internal.SuspendLambda
        extra = dispatcher
    }


    constructor(deferred: tw.r, block: Function1<*, *>, continuation: Continuation<*>?) : super(2, continuation) {
        kind = 13
        subject = deferred
        extra = block as kotlin.coroutines.jvm.internal.SuspendLambda
    }
    // --- from create(): when (kind) branches
            0 -> PurchaseLoadCoroutine(captured, owner, subject, extra, completion, 0)
            1 -> PurchaseLoadCoroutine(captured, subject, extra, completion, 1).also { it.owner = value }
            2 -> PurchaseLoadCoroutine(subject as cx.c_2, extra as Function2<*, *, *>, completion)
            3 -> PurchaseLoadCoroutine(captured, owner, subject, extra, completion, 3)
            4 -> PurchaseLoadCoroutine(captured, owner, subject, extra, completion, 4)
            5 -> PurchaseLoadCoroutine(captured, owner, subject, extra, completion, 5)
            6 -> PurchaseLoadCoroutine(captured, subject, extra, completion, 6).also { it.owner = value }
            7 -> PurchaseLoadCoroutine(captured, owner, subject, extra, completion, 7)
            8 -> PurchaseLoadCoroutine(captured, owner, subject, extra, completion, 8)
            10 -> PurchaseLoadCoroutine(captured, owner, subject, extra, completion, 10)
            11 -> PurchaseLoadCoroutine(captured, owner, subject, extra, completion, 11)
            12 -> PurchaseLoadCoroutine(captured, owner, subject, extra, completion, 12)
            13 -> PurchaseLoadCoroutine(subject as tw.r, extra as Function1<*, *>, completion).also { it.owner = value }
            14 -> PurchaseLoadCoroutine(subject, extra, completion, 14)
            15 -> PurchaseLoadCoroutine(captured, subject, extra, completion, 15).also { it.owner = value }
            17 -> PurchaseLoadCoroutine(captured, owner, subject, extra, completion, 17)
            19 -> PurchaseLoadCoroutine(
                captured as io.ktor.utils.io.n_2,
                subject as Function2<*, *, *>,
                extra as tw.x_2?,
                completion,
            ).also { it.owner = value }
            20 -> PurchaseLoadCoroutine(subject, extra, completion, 20).also { it.owner = value }
            21 -> PurchaseLoadCoroutine(captured, subject, extra, completion, 21).also { it.owner = value }
            22 -> PurchaseLoadCoroutine(extra, completion, 22)
            23 -> PurchaseLoadCoroutine(extra, completion, 23)
            24 -> PurchaseLoadCoroutine(captured, owner, subject, extra, completion, 24)
            27 -> PurchaseLoadCoroutine(captured, owner, subject, extra, completion, 27)
            28 -> PurchaseLoadCoroutine(captured, subject, extra, completion, 28).also { it.owner = value }
            else -> PurchaseLoadCoroutine(owner, subject, extra, completion, 29, false)
            9 -> PurchaseLoadCoroutine(owner, subject, extra, completion, 9, false)
            25 -> PurchaseLoadCoroutine(subject, extra, completion, 25).also { it.owner = value }
    // --- from invoke(): when (kind) branches
            1 -> create(p1 as vw.x_2, p2 as Continuation<*>)
            20 -> create(p1 as io.ktor.utils.io.v_2, p2 as Continuation<*>)
            25 -> create(p1 as mm.t1_2, p2 as Continuation<*>)
            26 -> create(p1 as ho.k_2, p2 as Continuation<*>)
    // --- from invokeSuspend(): when (kind) branches
            0 -> {
                val onFailure = extra as RequestFailureHandler
                val suspended = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
                var failure: Exception? = null
                when (label) {
                    0 -> {
                        n8.a_2.K(result)
                        try {
                            val connection = (captured as JsonRequest).url.openConnection() as HttpsURLConnection
                            connection.requestMethod = "GET"
                            connection.setRequestProperty("Accept", "application/json")
                            for ((key, value) in owner as Map<*, *>) {
                                connection.setRequestProperty(key as String, value as String)
                            }
                            val responseCode = connection.responseCode
                            // Only status 200 reads the body. Every other status, including other
                            // 2xx codes, goes to onFailure as text, for example "Bad response
                            // code: 404".
                            if (responseCode == 200) {
                                val inputStream = connection.inputStream
                                val reader = BufferedReader(InputStreamReader(inputStream))
                                val builder = StringBuilder()
                                try {
                                    while (true) {
                                        val line = reader.readLine() ?: break
                                        builder.append(line)
                                    }
                                } finally {
                                    reader.close()
                                    inputStream.close()
                                    connection.disconnect()
                                }
                                val json = JSONObject(builder.toString())
                                val onSuccess = subject as a1.u_2
                                label = 1
                                if (onSuccess.invoke(json, this) === suspended) {
                                    return suspended
                                }
                            } else {
                                connection.disconnect()
                                val message = "Bad response code: $responseCode"
                                label = 2
                                if (onFailure.invoke(message, this) === suspended) {
                                    return suspended
                                }
                            }
                        } catch (e: Exception) {
                            failure = e
                        }
                    }
                    // A failure raised while resuming from onSuccess (label 1) or onFailure (label
                    // 2) is caught and sent to onFailure again under label 3. A failure at label 3
                    // propagates to the caller.
                    1, 2 -> try {
                        n8.a_2.K(result)
                    } catch (e: Exception) {
                        failure = e
                    }
                    3 -> n8.a_2.K(result)
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                // Exceptions from opening the connection, reading, JSON parsing or the callbacks
                // all end up here as a single message. If the message is null, toString() is used
                // instead.
                if (failure != null) {
                    val message = failure.message ?: failure.toString()
                    label = 3
                    if (onFailure.invoke(message, this) === suspended) {
                        return suspended
                    }
                }
                return Unit
            }

            1 -> {
                val suspended = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
                val producer: vw.x_2
                when (label) {
                    0 -> {
                        n8.a_2.K(result)
                        producer = owner as vw.x_2
                        val lifecycle = captured as androidx.lifecycle.v_2
                        val state = subject as androidx.lifecycle.u_2
                        val collector = a1.u_2(extra as ww.y0_2, producer, null, 3)
                        // The producer is kept in owner across the suspension, so both the fresh
                        // run and the label-1 resume reach the final n(null) call on it.
                        owner = producer
                        label = 1
                        if (androidx.lifecycle.h1_2.j(lifecycle, state, collector, this) === suspended) {
                            return suspended
                        }
                    }
                    1 -> {
                        producer = owner as vw.x_2
                        n8.a_2.K(result)
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                (producer as vw.w_2).n(null)
                return Unit
            }

            2 -> {
                val suspended = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
                val mutex: cx.a_2
                when (label) {
                    0, 1 -> {
                        val action: Any?
                        if (label == 0) {
                            n8.a_2.K(result)
                            val lock = subject as cx.c_2
                            val block = extra as kotlin.coroutines.jvm.internal.SuspendLambda
                            // The lock and action are kept in fields because local values do not
                            // survive the suspension at label 1.
                            captured = lock
                            owner = block
                            label = 1
                            if (lock.e(this) === suspended) {
                                return suspended
                            }
                            mutex = lock
                            action = block
                        } else {
                            action = owner
                            mutex = captured as cx.a_2
                            n8.a_2.K(result)
                        }
                        // From here until the end, the lock taken by lock.e must be released by
                        // g(null) on every path: normal return, a throw from building or running
                        // body, or a failed resume at label 2.
                        try {
                            val body = a1.u_2(action, null, 5)
                            captured = mutex
                            // Only the lock is needed after the next suspension, so the action
                            // reference is dropped.
                            owner = null
                            label = 2
                            if (tw.d0_2.n(body, this) === suspended) {
                                return suspended
                            }
                        } catch (t: Throwable) {
                            (mutex as cx.c_2).g(null)
                            throw t
                        }
                    }
                    2 -> {
                        mutex = captured as cx.a_2
                        try {
                            n8.a_2.K(result)
                        } catch (t: Throwable) {
                            (mutex as cx.c_2).g(null)
                            throw t
                        }
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                (mutex as cx.c_2).g(null)
                return Unit
            }

            3 -> {
                val suspended = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
                val captureBounds: Any?
                when (label) {
                    0 -> {
                        n8.a_2.K(result)
                        val capture = captured as b3.c_2
                        val session = owner as ScrollCaptureSession
                        val bounds = subject as Rect
                        // The Rect's left, top, right and bottom are copied into an s3.l before
                        // the capture call. Its result is converted with b2.e0_2.w for the
                        // consumer.
                        val area = s3.l(bounds.left, bounds.top, bounds.right, bounds.bottom)
                        label = 1
                        captureBounds = b3.c_2.a(capture, session, area, this)
                        if (captureBounds === suspended) {
                            return suspended
                        }
                    }
                    1 -> {
                        n8.a_2.K(result)
                        captureBounds = result
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                (extra as Consumer<Any?>).accept(b2.e0_2.w(captureBounds as s3.l))
                return Unit
            }

            4 -> {
                val suspended = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
                when (label) {
                    0 -> {
                        n8.a_2.K(result)
                        label = 1
                        if (bn.t_2.b(captured as bn.t_2, owner as bn.u0_2, subject as bn.y0_2, extra as bn.l, this) === suspended) {
                            return suspended
                        }
                    }
                    1 -> n8.a_2.K(result)
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }

            5 -> {
                val quote = subject as bq.g0_2
                val saver = owner as bq.s
                val suspended = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
                val saved: Any?
                when (label) {
                    0 -> {
                        n8.a_2.K(result)
                        val dispatcher = (captured as a8.s).c as tw.x_2
                        val block = bq.x_2(saver, quote, extra as a1.c2_2, null, 0)
                        label = 1
                        saved = tw.d0_2.N(dispatcher, block, this)
                        if (saved === suspended) {
                            return suspended
                        }
                    }
                    1 -> {
                        n8.a_2.K(result)
                        saved = result
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                val showMessage = saver.c
                // saved must be a Boolean. false shows the failure text and records no event.
                if (!(saved as Boolean)) {
                    showMessage.invoke(R.string.quote_save_failed)
                } else {
                    showMessage.invoke(R.string.quote_saved_to_album)
                    // Key/value pairs for the event: the ids and the theme/background pairs are
                    // built separately and combined with concat.
                    val ids = arrayOf("ResourceId", quote.a, "QuoteSessionId", quote.b)
                    val trackEvent = saver.b
                    val theme = quote.c
                    val backgroundId = quote.d
                    val idList = iy.d_2.z(ids)
                    trackEvent.invoke(
                        "V1_Book_Share_Quote_Save_Image",
                        ws.q_2.concat(iy.d_2.z(arrayOf("Theme", theme, "BackgroundId", backgroundId)), idList)
                    )
                }
                return Unit
            }

            6 -> {
                val token = extra as a8.e_2
                val value = subject
                val throttle = captured as xx.d_2
                val scope = owner as kotlinx.coroutines.CoroutineScope
                val suspended = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
                when (label) {
                    0 -> {
                        n8.a_2.K(result)
                        try {
                            val action = throttle.c as c10.a_2
                            owner = scope
                            label = 1
                            if (action.invoke(value, this) === suspended) {
                                return suspended
                            }
                        } catch (t: Throwable) {
                            // Runs on the failure path too. throw is rethrown after the cleanup,
                            // so the three cleanup blocks together behave like a finally.
                            if (throttle.f === token) {
                                throttle.f = null
                                if (tw.d0_2.z(scope)) {
                                    (throttle.d as com.stripe.android.ui.core.elements.c_2).invoke(value)
                                }
                            }
                            throw t
                        }
                    }
                    1 -> try {
                        n8.a_2.K(result)
                    } catch (t: Throwable) {
                        if (throttle.f === token) {
                            throttle.f = null
                            if (tw.d0_2.z(scope)) {
                                (throttle.d as com.stripe.android.ui.core.elements.c_2).invoke(value)
                            }
                        }
                        throw t
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                // throttle.f is cleared only while it still holds this run's token. If a newer run
                // replaced the token, its state is left untouched and throttle.d is not called
                // here. throttle.d also needs tw.d0_2.z(scope) to hold.
                if (throttle.f === token) {
                    throttle.f = null
                    if (tw.d0_2.z(scope)) {
                        (throttle.d as com.stripe.android.ui.core.elements.c_2).invoke(value)
                    }
                }
                return Unit
            }

            7 -> {
                val manager = owner as a8.s
                val progress = captured as com.stripe.android.view.a_2
                val suspended = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
                when (label) {
                    0 -> {
                        n8.a_2.K(result)
                        // progress is called once before the store query and once after it, even
                        // when the query finds nothing.
                        progress.invoke()
                        val store = manager.b as DownloadInfoStore
                        val fileId = subject as String
                        val info = store.query(com.stripe.android.ui.core.elements.q_2(17, fileId, store)) as en.q1_2?
                        progress.invoke()
                        // A missing download record throws here, so a8.s.t is never reached.
                        if (info == null) {
                            throw IllegalArgumentException("\u751f\u6210\u4e0b\u8f7d\u4fe1\u606f\u5931\u8d25")
                        }
                        val task = extra as sn.y2
                        label = 1
                        // The result of a8.s.t is returned directly: either the suspension marker
                        // or its final value.
                        return a8.s.t(manager, info, task, progress, this)
                    }
                    1 -> {
                        n8.a_2.K(result)
                        return result
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
            }

            8 -> {
                val url = owner as q00.a_2
                val suspended = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
                when (label) {
                    0 -> {
                        n8.a_2.K(result)
                        val loader = captured as ReaderResourceLoader
                        val resolved = loader.resolver.i.c(url)
                        // A resolver result of null means the original url is used.
                        val target: Href = resolved ?: url
                        val href = subject as String
                        // The callback is read from the holder's value when the load starts, not
                        // when it finishes.
                        val callback = (extra as androidx.compose.runtime.MutableState<Any?>).value as ResourceCallback
                        label = 1
                        if (ReaderResourceLoader.loadResource(loader, target, href, callback, this) === suspended) {
                            return suspended
                        }
                    }
                    1 -> n8.a_2.K(result)
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }

            10 -> {
                val url = owner as q00.a_2
                val suspended = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
                when (label) {
                    0 -> {
                        n8.a_2.K(result)
                        val loader = captured as ReaderResourceLoader
                        val resolved = loader.resolver.i.c(url)
                        val target: Href = resolved ?: url
                        val href = subject as String
                        val callback = extra as ResourceCallback
                        label = 1
                        if (ReaderResourceLoader.loadResource(loader, target, href, callback, this) === suspended) {
                            return suspended
                        }
                    }
                    1 -> n8.a_2.K(result)
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }

            11 -> {
                when (label) {
                    0 -> {
                        n8.a_2.K(result)
                        val runner = captured as ReaderCommandRunner
                        val command = owner as ReaderCommand
                        val onStart = subject as Function0<*>
                        val onFinish = extra as Function0<*>
                        label = 1
                        // Tail call: run's result, or its suspension marker, is this coroutine's
                        // result. Label 1 passes the resumed value through.
                        return ReaderCommandRunner.run(runner, command, onStart, onFinish, this)
                    }
                    1 -> {
                        n8.a_2.K(result)
                        return result
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
            }

            12 -> {
                val server = subject as oz.o_2
                val url = captured as q00.a_2
                val suspended = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
                when (label) {
                    0 -> {
                        n8.a_2.K(result)
                        val href = url.toString()
                        val prefixes = yn.q0_2.bridgePrefixes
                        // Bridge requests are answered with an empty response
                        if (prefixes.any { jw.y_2.X(href, it as String, true) }) {
                            (owner as ResourceCallback).onResult(url, null)
                            return Unit
                        }
                        // Requests matching a bridge prefix never reach serve. Everything else is
                        // served, with the url first passed through server.j.c.
                        val dispatcher = server.i
                        val resolved = server.j.c(url)
                        val target: Href = resolved ?: url
                        val path = extra as String
                        val publication = server.a.c as oz.k_2
                        val callback = owner as ResourceCallback
                        label = 1
                        if (ReaderResources.serve(dispatcher, target, path, publication, callback, this) === suspended) {
                            return suspended
                        }
                    }
                    1 -> n8.a_2.K(result)
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }

            13 -> {
                val suspended = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
                val deferred: tw.p1_2
                val outcome: Any?
                when (label) {
                    0 -> {
                        n8.a_2.K(result)
                        deferred = subject as tw.r
                        val block = extra as kotlin.coroutines.jvm.internal.SuspendLambda
                        // Throwables from the block never escape. They are turned into outcome by
                        // n8.a_2.n, so deferred is always completed.
                        outcome = try {
                            owner = null
                            captured = deferred
                            label = 1
                            val value = (block as Function1<Any?, Any?>).invoke(this)
                            if (value === suspended) {
                                return suspended
                            }
                            value
                        } catch (t: Throwable) {
                            n8.a_2.n(t)
                        }
                    }
                    1 -> {
                        deferred = captured as tw.r
                        outcome = try {
                            n8.a_2.K(result)
                            result
                        } catch (t: Throwable) {
                            n8.a_2.n(t)
                        }
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                // If outcome is a vs.n_2, deferred is completed with null instead of that value.
                deferred.b0(if (outcome !is vs.n_2) outcome else null)
                return Unit
            }

            14 -> {
                val activity = subject as ReadiumReaderActivity
                val href = extra as String
                val suspended = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
                val navigator: ReaderNavigator?
                val title: String?
                val location: ReaderLocation
                when (label) {
                    0 -> {
                        n8.a_2.K(result)
                        // The title comes from this first read of navigator. If navigator is null,
                        // the title is null too.
                        val current = activity.navigator
                        title = current?.chapterTitle(href)
                        navigator = activity.navigator
                        // Without a navigator, the result uses a default ReaderLocation with empty
                        // marks and search results.
                        if (navigator == null) {
                            location = ReaderLocation()
                        } else {
                            captured = title
                            owner = navigator
                            label = 1
                            val found = activity.locate(navigator, href, false, this)
                            if (found === suspended) {
                                return suspended
                            }
                            location = found as ReaderLocation
                        }
                    }
                    1 -> {
                        navigator = owner as ReaderNavigator?
                        title = captured as String?
                        n8.a_2.K(result)
                        location = result as ReaderLocation
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                // Marks and search results come from the navigator read at the start, or the one
                // restored from owner after resuming.
                val decorations = navigator?.decorations(href)
                val marks = decorations ?: ws.z_2.a
                val results = if (navigator != null) {
                    ReadiumReaderActivity.collectSearchResults(activity, navigator, href)
                } else {
                    ws.x_2.a
                }
                return vs.r(title, location, Pair(marks, results))
            }

            15 -> {
                val scope = owner as kotlinx.coroutines.CoroutineScope?
                val suspended = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
                when (label) {
                    0 -> {
                        n8.a_2.K(result)
                        val keyLoader = ReaderKeyLoader.shared
                        val request = DrmKeyRequest(captured as String, 1, null)
                        val activity = subject as ReadiumReaderActivity
                        val book = extra as en.k2_2
                        val onLoaded = DownloadCallback(13, activity, book)
                        val onError = a1.p1_2(scope!!, null, 4)
                        // owner is cleared before suspending. onError already holds its own
                        // reference to scope.
                        owner = null
                        label = 1
                        if (keyLoader.load(request, onLoaded, onError, this) === suspended) {
                            return suspended
                        }
                    }
                    1 -> n8.a_2.K(result)
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }

            17 -> {
                val request = subject as xx.c_2
                val span = extra as ma.d_2
                val handler = owner as gq.h2_2
                val suspended = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
                val loaded: Any?
                when (label) {
                    0 -> {
                        n8.a_2.K(result)
                        try {
                            val session = captured as ho.k_2
                            val query = ReaderTokenRequest(1, 5, null)
                            label = 1
                            loaded = com.bumptech.glide.e_2.k0(session, query, this)
                            if (loaded === suspended) {
                                return suspended
                            }
                        } catch (t: Throwable) {
                            gq.h2_2.f(handler, span)
                            throw t
                        }
                    }
                    1 -> {
                        try {
                            n8.a_2.K(result)
                            loaded = result
                        } catch (t: Throwable) {
                            gq.h2_2.f(handler, span)
                            throw t
                        }
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                // gq.h2_2.f(handler, span) runs exactly once whether loading or handling succeeds
                // or throws. The cleanup calls in the catch blocks and the one after them cover
                // each path.
                try {
                    val token = loaded as String?
                    if ((handler.b as ay.d_2).n(request)) {
                        if (token == null) {
                            if ((handler.b as ay.d_2).j(request)) {
                                (handler.d as k9.c_2).dismiss()
                                (span.d as io.sentry.util.LogWriterSetup).t(request.c as String)
                            }
                        } else {
                            gq.h2_2.g(handler, span, token)
                        }
                    }
                } catch (t: Throwable) {
                    gq.h2_2.f(handler, span)
                    throw t
                }
                gq.h2_2.f(handler, span)
                return Unit
            }

            19 -> {
                val dispatcher = extra as tw.x_2?
                val channel = captured as io.ktor.utils.io.n_2
                val suspended = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
                var failure: Throwable? = null
                when (label) {
                    0 -> {
                        n8.a_2.K(result)
                        val scope = owner as kotlinx.coroutines.CoroutineScope
                        // The scope's context must contain a tw.y_2.b element, or the !! throws
                        // before the block runs. That job is attached to the channel with d before
                        // the block starts.
                        val job = scope.coroutineContext.a0(tw.y_2.b)!!
                        channel.d(job as tw.f1_2)
                        val channelScope = io.ktor.utils.io.v_2(scope, channel)
                        try {
                            val block = subject as kotlin.coroutines.jvm.internal.SuspendLambda
                            label = 1
                            if ((block as Function2<Any?, Any?, Any?>).invoke(channelScope, this) === suspended) {
                                return suspended
                            }
                        } catch (t: Throwable) {
                            failure = t
                        }
                    }
                    1 -> try {
                        n8.a_2.K(result)
                    } catch (t: Throwable) {
                        failure = t
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                if (failure != null) {
                    // A block failure is rethrown only when a non-null dispatcher other than
                    // tw.n0_2.b was given. Otherwise it is handed to the channel through j and
                    // this coroutine completes normally.
                    if (dispatcher != tw.n0_2.b && dispatcher != null) {
                        throw failure
                    }
                    channel.j(failure)
                }
                return Unit
            }

            20 -> {
                val stream = extra as InputStream
                val pool = subject as ss.f_2
                val suspended = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
                val buffer: ByteArray
                val channelScope: io.ktor.utils.io.v_2
                var failure: Throwable? = null
                when (label) {
                    0 -> {
                        n8.a_2.K(result)
                        channelScope = owner as io.ktor.utils.io.v_2
                        // The buffer is borrowed from the pool once. s0 must return it on every
                        // exit, including when channel.j throws.
                        buffer = pool.y() as ByteArray
                    }
                    1 -> {
                        buffer = captured as ByteArray
                        channelScope = owner as io.ktor.utils.io.v_2
                        try {
                            n8.a_2.K(result)
                        } catch (t: Throwable) {
                            failure = t
                        }
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                if (failure == null) {
                    try {
                        while (true) {
                            // With a 4096-byte buffer, a 10000-byte stream is written as chunks of
                            // 4096, 4096 and 1808. A negative count ends the copy.
                            val read = stream.read(buffer, 0, buffer.size)
                            if (read < 0) {
                                break
                            }
                            // A zero-byte read writes nothing to the channel and the loop reads
                            // again.
                            if (read == 0) {
                                continue
                            }
                            val channel = channelScope.a
                            // The channel scope and buffer are saved before each write, because
                            // the write can suspend and the loop resumes from label 1.
                            owner = channelScope
                            captured = buffer
                            label = 1
                            if (channel.P(buffer, read, this) === suspended) {
                                return suspended
                            }
                        }
                    } catch (t: Throwable) {
                        failure = t
                    }
                }
                // Both read and write failures are reported to the channel rather than thrown. The
                // stream is closed and the buffer returned in either case.
                if (failure != null) {
                    try {
                        channelScope.a.j(failure)
                    } catch (t: Throwable) {
                        pool.s0(buffer)
                        stream.close()
                        throw t
                    }
                }
                pool.s0(buffer)
                stream.close()
                return Unit
            }

            21 -> {
                val resourceId = subject as String
                val holder = captured as iq.j_2
                val note = extra as en.y0_2
                val suspended = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
                val fetched: Any?
                when (label) {
                    0, 1 -> {
                        val outcome: Any?
                        if (label == 0) {
                            n8.a_2.K(result)
                            outcome = try {
                                val notes = holder.d
                                owner = null
                                label = 1
                                val summary = notes.b(resourceId, this)
                                if (summary === suspended) {
                                    return suspended
                                }
                                summary as en.n2_2
                            } catch (t: Throwable) {
                                n8.a_2.n(t)
                            }
                        } else {
                            outcome = try {
                                n8.a_2.K(result)
                                result as en.n2_2
                            } catch (t: Throwable) {
                                n8.a_2.n(t)
                            }
                        }
                        // A failed summary load is only logged. The flow still goes on to the note
                        // query below.
                        val error = vs.o_2.a(outcome)
                        if (error != null) {
                            v9.Logger2.w(
                                "BookNoteSummary",
                                "[BookNoteSummary] view_holder_backfill_failed resourceId=$resourceId msg=${error.message}"
                            )
                        }
                        // The holder may have been rebound to another book while loading
                        if (holder.e != resourceId) {
                            v9.Logger2.d(
                                "BookNoteSummary",
                                "[BookNoteSummary] view_holder_reused capturedResourceId=$resourceId currentResourceId=${holder.e}"
                            )
                            return Unit
                        }
                        // The reuse check above compares holder.e with the captured resourceId.
                        // Only when they match is the note fetched on ax.e_2.c.
                        val query = dq.o1_2(resourceId, 3, null)
                        owner = null
                        label = 2
                        fetched = tw.d0_2.N(ax.e_2.c, query, this)
                        if (fetched === suspended) {
                            return suspended
                        }
                    }
                    2 -> {
                        n8.a_2.K(result)
                        fetched = result
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                // A null note ends the load without touching the views.
                val loadedNote = fetched as en.y0_2? ?: return Unit
                var changed = false
                // A field is copied only when jw.r.r0 is true for the current value and false for
                // the loaded one. The views are updated only if at least one field changed.
                if (jw.r.r0(note.b) && !jw.r.r0(loadedNote.b)) {
                    note.b = loadedNote.b
                    changed = true
                }
                if (jw.r.r0(note.c) && !jw.r.r0(loadedNote.c)) {
                    note.c = loadedNote.c
                    changed = true
                }
                if (!changed) {
                    return Unit
                }
                holder.b.setText(note.c)
                ro.v0_2.d(holder.a, note.b)
                return Unit
            }

            22 -> return deleteAccount(result)
            23 -> return refreshFavorites(result)
            24 -> return runBatchTask(result)
            27 -> return finishDownload(result)
            28 -> return animateToTarget(result)

            else -> {
                val request = extra as oq.r
                val redeemer = owner as oq.k_2
                val suspended = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
                val checked: mm.m?
                val message: Any?
                when (label) {
                    0, 1 -> {
                        val response: Any?
                        if (label == 0) {
                            n8.a_2.K(result)
                            // Two calls to the server: first a check, then the redeem itself,
                            // which runs only when the check returns mm.k_2.
                            val check = b1.y_2(redeemer, subject as oq.g_2, request, null, 13)
                            label = 1
                            response = oq.k_2.b(redeemer, check, this)
                            if (response === suspended) {
                                return suspended
                            }
                        } else {
                            n8.a_2.K(result)
                            response = result
                        }
                        checked = response as mm.m? ?: return Unit
                        val tracker = redeemer.c
                        // The check is tracked only while tracking is enabled. It is labelled
                        // "failed" when an mm.l carries an error and "confirm" otherwise.
                        if ((tracker.b as zm.r).enabled) {
                            val failed = if (checked is mm.l) checked else null
                            val error = failed?.a
                            tracker.E("store.redeem_code.checked", error, if (error == null) "confirm" else "failed", null)
                        }
                        // An mm.l result is passed to oq.k_2.a and the flow stops there. Any type
                        // other than mm.k_2 or mm.l throws a3.e_2.
                        if (checked !is mm.k_2) {
                            if (checked !is mm.l) {
                                throw a3.e_2()
                            }
                            val error = checked.a
                            captured = null
                            label = 3
                            if (oq.k_2.a(redeemer, error, this) === suspended) {
                                return suspended
                            }
                            return Unit
                        }
                        val redeem = b1.w_2(redeemer, request, null, 19)
                        // checked is kept across the redeem call, because it is passed along with
                        // the returned text.
                        captured = checked
                        label = 2
                        message = oq.k_2.b(redeemer, redeem, this)
                        if (message === suspended) {
                            return suspended
                        }
                    }
                    2 -> {
                        checked = captured as mm.m?
                        n8.a_2.K(result)
                        message = result
                    }
                    3 -> {
                        n8.a_2.K(result)
                        return Unit
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                // A null response from the redeem call ends the flow without calling e.
                val text = message as String? ?: return Unit
                redeemer.e(h0.e1_2(28, text, checked))
                return Unit
            }
            9 -> {
                val suspended = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
                val callback: (Any?) -> Any?
                val link: Any?
                when (label) {
                    0 -> {
                        Results.throwOnFailure(result)
                        callback = owner as (Any?) -> Any?
                        val loader = subject as ReaderResourceLoader
                        val target = (extra as ReaderLinkRequest).link
                        // The callback is saved in captured, because it is needed after loadLink
                        // resumes.
                        captured = callback
                        label = 1
                        link = ReaderResourceLoader.loadLink(loader, target, false, this)
                        if (link === suspended) {
                            return suspended
                        }
                    }
                    1 -> {
                        callback = captured as (Any?) -> Any?
                        Results.throwOnFailure(result)
                        link = result
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                callback.invoke(link)
                return Unit
            }

            25 -> return addAndSync(result)
    // --- from the private bodies
    private fun addAndSync(result: Any?): Any? {
        val resourceId = extra as String
        val repository = subject as mm.s2_2
        val localStore = owner as mm.t1_2?
        val suspended = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
        val added: rn.n0_2?
        when (label) {
            0 -> {
                Results.throwOnFailure(result)
                (repository.c as gm.h_2).j()
                mm.s2_2.j("start", "add", resourceId, null)
                val api = repository.e as android.support.v4.media.session.r
                owner = localStore
                label = 1
                val response = api.j(resourceId, this)
                if (response === suspended) {
                    return suspended
                }
                added = response as rn.n0_2?
            }
            1 -> {
                Results.throwOnFailure(result)
                added = result as rn.n0_2?
            }
            // Resuming after sync: added was kept in captured, because locals do not survive the
            // suspension.
            2 -> {
                val synced = captured as rn.n0_2
                Results.throwOnFailure(result)
                mm.s2_2.j("sync_finished", "add", resourceId, synced)
                return synced
            }
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        // A null response returns null before any cache update or sync.
        if (added == null) {
            return null
        }
        mm.s2_2.j("api_response", "add", resourceId, added)
        val items = iy.d_2.y(added)
        val database = localStore!!.b
        if (database != null) {
            val queries = database.b
            if (queries != null) {
                lg.b_2.A(queries, mm.s1_2(items, localStore, 0))
            }
        }
        mm.s2_2.j("local_cache_updated", "add", resourceId, added)
        // The lock is held only while j0 is read and is released in finally even if j0 throws.
        val lock = ho.e_2.a
        lock.n()
        val shouldSync = try {
            localStore.a.j0()
        } finally {
            lock.u()
        }
        // When j0 is false, the added item is returned without syncing.
        if (!shouldSync) {
            return added
        }
        owner = null
        // added is saved before the sync call, so both the resumed and the direct path return it.
        captured = added
        label = 2
        if (repository.p(this) === suspended) {
            return suspended
        }
        mm.s2_2.j("sync_finished", "add", resourceId, added)
        return added
    }

    private fun deleteAccount(result: Any?): Any? {
        val activity = extra as DeleteAccountActivity
        val suspended = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
        if (label == 0) {
            n8.a_2.K(result)
        } else if (label != 1) {
            throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        val status: iq.n_2
        try {
            val response: Any?
            if (label == 0) {
                val statusMapper = iq.o_2.a_4
                val accountApi = lm.j0_2.c().r
                captured = activity
                owner = activity
                subject = statusMapper
                label = 1
                response = com.bumptech.glide.e_2.j0(accountApi.a.h_3, mm.m3_2(accountApi, null, 1), this)
                if (response === suspended) {
                    return suspended
                }
            } else {
                n8.a_2.K(result)
                response = result
            }
            // 1 maps to APPLIED, 0 to AVAILABLE, and any other value, including null, to FAILED.
            status = when (response as Int?) {
                1 -> iq.n_2.APPLIED
                0 -> iq.n_2.AVAILABLE
                else -> iq.n_2.FAILED
            }
        } catch (e: CancellationException) {
            // Cancellation propagates without updating accountStatus or the views.
            throw e
        } catch (e: Exception) {
            // After a failed request, APPLIED stays APPLIED and every other status becomes FAILED.
            lm.m.a(e)
            val current = activity.accountStatus
            status = if (current == iq.n_2.APPLIED) iq.n_2.APPLIED else iq.n_2.FAILED
        }
        activity.accountStatus = status
        activity.refreshStatusViews()

        return Unit
    }

    private fun refreshFavorites(result: Any?): Any? {
        val activity = extra as FavoriteBookListActivity
        val suspended = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
        val iterator: Iterator<*>
        val remaining: MutableList<Any?>
        when (label) {
            0 -> {
                n8.a_2.K(result)
                ro.b_2.r(activity, null)
                // remaining is a copy of the shown list, so the adapter's own list is not changed
                // while deletions run.
                remaining = ws.q_2.Z0(ArrayList<Any?>()) as MutableList<Any?>
                val current = activity.favoriteAdapter.dataList
                if (current != null) {
                    remaining.addAll(current)
                }
                iterator = activity.favoriteAdapter.selectedItems.iterator()
            }
            // Resuming after a delete: that item is now gone, so it is dropped before the loop
            // goes on.
            1 -> {
                val item = subject as sn.k0_2
                iterator = owner as Iterator<*>
                remaining = captured as MutableList<Any?>
                n8.a_2.K(result)
                remaining.remove(item)
            }
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        // Removes the selected favorites one by one, dropping each from the shown list
        while (iterator.hasNext()) {
            val item = iterator.next() as sn.k0_2
            val accountApi = lm.j0_2.c().r
            // An item with a null id throws here and stops the loop. Items deleted before it stay
            // removed from remaining.
            val id: Long = item.b!!
            // The list, iterator and current item are saved before each delete, because the loop
            // resumes from label 1 after the suspension.
            captured = remaining
            owner = iterator
            subject = item
            label = 1
            if (accountApi.B(id, this) === suspended) {
                return suspended
            }
            remaining.remove(item)
        }

        activity.favoriteAdapter.clearDataList()
        activity.favoriteAdapter.addDataList(remaining)

        // With nothing left, the list and bottom bar are hidden and the no-data text is shown.
        if (activity.favoriteAdapter.dataSize == 0) {
            activity.recyclerView.visibility = View.GONE
            activity.nodataTextView.visibility = View.VISIBLE
            activity.bottomBar.visibility = View.GONE
        } else {
            activity.nodataTextView.visibility = View.GONE
            activity.recyclerView.visibility = View.VISIBLE
            activity.bottomBar.visibility = View.VISIBLE
        }

        activity.favoriteAdapter.setEditMode(false)
        activity.updateSelectedCount(activity.favoriteAdapter.selectedCount)
        ro.b_2.c(activity)
        return Unit
    }

    private fun runBatchTask(result: Any?): Any? {
        val task = subject as kp.j_2
        val span = owner as ma.d_2?
        val manager = captured as kp.r
        val suspended = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
        if (label == 0) {
            n8.a_2.K(result)
        } else if (label != 1) {
            throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        // Exceptions other than cancellation are passed to manager.e and become a null outcome.
        // Cancellation and other throwables propagate.
        val outcome: en.n3_2? = try {
            val loaded: Any?
            if (label == 0) {
                val dispatcher = manager.b
                val block = gq.k1_2(manager, task, null, 13)
                label = 1
                loaded = tw.d0_2.N(dispatcher, block, this)
                if (loaded === suspended) {
                    return suspended
                }
            } else {
                n8.a_2.K(result)
                loaded = result
            }
            loaded as en.n3_2?
        } catch (e: CancellationException) {
            // On cancellation the span's flag is set before the state update in the finally block.
            try {
                if (span != null) {
                    (span.d as AtomicBoolean).set(true)
                }
            } finally {
                manager.g(kp.m.a(manager.c(), false, null, false, 47))
            }
            throw e
        } catch (e: Exception) {
            try {
                manager.e(e)
            } catch (t: Throwable) {
                manager.g(kp.m.a(manager.c(), false, null, false, 47))
                throw t
            }
            null
        } catch (t: Throwable) {
            manager.g(kp.m.a(manager.c(), false, null, false, 47))
            throw t
        }
        // The manager state is updated with g exactly once on every path: the normal path here,
        // and the throw paths in the catches above.
        manager.g(kp.m.a(manager.c(), false, null, false, 47))

        // Only a successful outcome records the task id in manager.n and drops that task's items
        // from manager.l.
        if (outcome != null && outcome.a()) {
            manager.n.add(task.a.a)
            val kept = ArrayList<Any?>()
            for (item in manager.l as Iterable<*>) {
                if ((item as en.c2_2).a != task.a.a) {
                    kept.add(item)
                }
            }
            manager.l = kept
            manager.d()
        }
        // The span is closed by outcome: success, Cancelled (flag set), Skipped (EMPTY), and
        // anything else, including a null outcome, as FAILURE.
        if (outcome != null && outcome.a()) {
            if (span != null) {
                ma.d_2.Q(span, null, 3)
            }
        } else if (outcome?.a == en.o3.Cancelled) {
            if (span != null) {
                (span.d as AtomicBoolean).set(true)
            }
        } else if (outcome?.a == en.o3.Skipped) {
            if (span != null) {
                ma.d_2.Q(span, zm.q_2.EMPTY, 2)
            }
        } else if (span != null) {
            span.P(zm.q_2.FAILURE, dz.r(23, outcome))
        }
        (extra as im.t_2).invoke(outcome)
        return Unit
    }

    private fun finishDownload(result: Any?): Any? {
        val trace = owner as a8.m?
        val activity = subject as QrLoginActivity
        val suspended = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
        if (label == 0) {
            n8.a_2.K(result)
        } else if (label != 1 && label != 2) {
            throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        try {
            if (label != 2) {
                val response: Any?
                if (label == 0) {
                    val loginApi = lm.j0_2.c().h
                    val span = captured as ma.d_2?
                    label = 1
                    response = loginApi.h(span, this)
                    if (response === suspended) {
                        return suspended
                    }
                } else {
                    n8.a_2.K(result)
                    response = result
                }
                val state = response as en.x2?
                trace?.u(state)
                // A non-null state is rendered and the flow stops with the activity still open.
                if (state != null) {
                    activity.renderState(nq.z_2(state))
                    return Unit
                }
                // A null state renders the e0 state, then waits 3000 ms before finishing the
                // activity.
                activity.renderState(nq.e0_2((extra as nq.x_2).a))
                label = 2
                if (tw.d0_2.o(3000L, this) === suspended) {
                    return suspended
                }
            } else {
                n8.a_2.K(result)
            }
            activity.finish()
        } catch (e: CancellationException) {
            // Cancellation calls trace.f() and rethrows without rendering anything.
            trace?.f()
            throw e
        } catch (e: Exception) {
            // Any other exception is reported as NETWORK_UNKNOWN to both the trace and the screen,
            // and the activity stays open.
            trace?.u(en.x2.NETWORK_UNKNOWN)
            activity.renderState(nq.z_2(en.x2.NETWORK_UNKNOWN))
        }
        return Unit
    }

    private fun animateToTarget(result: Any?): Any? {
        val target = subject as n6.i_2
        val state = captured as z.y0_2
        val suspended = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
        when (label) {
            0 -> {
                n8.a_2.K(result)
                val scope = owner as kotlinx.coroutines.CoroutineScope
                val current = state.d
                val offset = state.i
                // When the current value differs from target, the state's animation runs if one is
                // set, and nothing runs if it is null.
                if (current.value != target) {
                    label = 1
                    val animation = state.f
                    val outcome: Any? = if (animation == null) {
                        Unit
                    } else {
                        val running = z.n0_2.a(state.l, z.s0_2(animation, state, target, null), this)
                        if (running !== suspended) Unit else running
                    }
                    if (outcome === suspended) {
                        return suspended
                    }
                } else {
                    // The value is divided by 1,000,000. For example, 300,000,000 becomes 300.
                    val durationMillis = ((extra as z.q1_2).l.value as Number).toLong() / 1000000
                    val start = offset.p()
                    // The scaled length is offset.p() times that value. For example, 0.5 × 300
                    // gives 150, passed to z.d_2.s, and the offset runs from its current value
                    // down to 0.
                    val spec = z.d_2.s((offset.p() * durationMillis).toInt(), 0, null, 6)
                    val onFrame = b1.b_2(scope, state, target, 25)
                    label = 2
                    if (z.d_2.f(start, 0.0f, spec, onFrame, this, 4) === suspended) {
                        return suspended
                    }
                }
            }
            1, 2 -> n8.a_2.K(result)
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        return Unit
    }
}
