/*
 * Runs one of fifteen suspend bodies behind a single SuspendLambda: kinds 0 to 13 each have their
 * own branch, and any other kind takes the token-request deduplication branch. create copies the
 * captured slots into a fresh instance, invoke starts that instance at label 0, and invokeSuspend
 * switches first on kind and then on label to resume where the last suspension stopped. Before
 * each suspending call, a body writes what it will need later into first or second and advances
 * label. It returns COROUTINE_SUSPENDED if the callee suspended, and on resume it reads the slots
 * back and unwraps the incoming Result. The bodies cover anonymous token and /empty requests,
 * token refresh, audio clip end polling, reader style and link commands, and channel, flow and
 * lock plumbing.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.reader.coroutine

import account.AccessToken
import android.net.Uri
import android.view.InputEvent
import api.ApiEnvironment
import audio.AudioItem
import audio.AudioPlayer
import audio.ClipBounds
import auth.AnonymousTokenRequest
import auth.TokenManager
import auth.TokenRequest
import com.pelnetec.talnenia.ui.reader.readium.FootnoteRunnable
import com.pelnetec.talnenia.ui.reader.readium.ReadiumReaderActivity
import core.ServiceHolder
import device.DeviceInfo
import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import v9.Logger2 as AppLog
import model.ApiStatus
import network.ApiCalls
import org.json.JSONObject
import app.player.PlayerState
import reader.LinkIndex
import sync.RequestDeduplicator
import tasks.PendingCall
import ui.UiRunnable
import io.ktor.client.request.header
import io.ktor.http.contentType
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.statement.HttpStatement
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpMethod
import kotlin.reflect.javaType

/**
 * Suspend lambda body shared by several call sites: [kind] selects the body,
 * [label] the point to resume at, and [first], [second], [third] hold the
 * captured values and the state kept across suspensions.
 */
class ReaderCoroutine private constructor(
    @JvmField val kind: Int,
    completion: Continuation<Any?>?,
    @JvmField var first: Any?,
    @JvmField var second: Any?,
    @JvmField val third: Any?,
) : SuspendLambda(2, completion), Function2<Any?, Continuation<Any?>, Any?> {

    /**
     * Resume point within the current kind's body. It is 0 on first entry and is set to a
     * kind-specific value just before each suspending call. Any value a branch does not handle
     * ends in IllegalStateException.
     */
    @JvmField
    var label: Int = 0

    /**
     * Builds a kind 6 instance with the environment in second and the request source in third,
     * leaving first free to carry state across suspensions.
     */
    constructor(
        environment: ApiEnvironment,
        continuation: Continuation<Any?>?,
        source: android.support.v4.media.session.r,
    ) : this(6, continuation, null, environment, source)

    /**
     * General form used by create for kinds whose captured values fill all three slots, such as 2,
     * 7 and 9.
     */
    constructor(
        first: Any?,
        second: Any?,
        third: Any?,
        continuation: Continuation<Any?>?,
        kind: Int,
    ) : this(kind, continuation, first, second, third)

    /**
     * Leaves first null. create can then fill it with the value passed to invoke, as kinds 3, 5,
     * 8, 10 and 12 do, or the body can use it as scratch state, as kinds 0 and 14 do.
     */
    constructor(
        second: Any?,
        third: Any?,
        continuation: Continuation<Any?>?,
        kind: Int,
    ) : this(kind, continuation, null, second, third)

    /**
     * Only third is captured. Kinds 1 and 13 then use first and second as storage for values they
     * need after resuming.
     */
    constructor(
        third: Any?,
        continuation: Continuation<Any?>?,
        kind: Int,
    ) : this(kind, continuation, null, null, third)

    /**
     * Builds a kind 4 instance with the client in first, the extra headers in second, and in third
     * the string sent as the last field of AnonymousTokenRequest.
     */
    constructor(
        continuation: Continuation<Any?>?,
        apiClient: io.sentry.android.sqlite.SdkRepository,
        headers: Map<*, *>,
        body: String,
    ) : this(4, continuation, apiClient, headers, body)

    /**
     * Kind 11 stores the three-argument function in second after a cast to SuspendLambda, so the
     * passed function must be one; the collector goes to third.
     */
    constructor(
        function: Function3<Any?, Any?, Any?, Any?>,
        collector: ww.j_2,
        continuation: Continuation<Any?>?,
    ) : this(11, continuation, null, function as SuspendLambda, collector)

    /**
     * Returns a fresh instance for every invocation, so label and the scratch slots never carry
     * over between runs. For kinds 3, 5, 8, 10, 11 and 12, the invoke argument is then written
     * into first; the other kinds discard it.
     */
    @Suppress("UNCHECKED_CAST")
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val continuation = completion as Continuation<Any?>
        return when (kind) {
            0 -> ReaderCoroutine(second as v0.k_2, third as w0.e_2, continuation, 0)
            1 -> ReaderCoroutine(third as vw.j_2, continuation, 1)
            2 -> ReaderCoroutine(first as v6.a_2, second as Uri, third as InputEvent, continuation, 2)
            3 -> {
                val coroutine = ReaderCoroutine(second as vw.a0_2, third, continuation, 3)
                coroutine.first = value
                coroutine
            }
            // Kind 4 uses its dedicated constructor, which restores the client into first instead
            // of leaving first null.
            4 -> ReaderCoroutine(continuation, first as io.sentry.android.sqlite.SdkRepository, second as Map<*, *>, third as String)
            5 -> {
                val coroutine = ReaderCoroutine(second as TokenManager, third as AccessToken, continuation, 5)
                coroutine.first = value
                coroutine
            }
            6 -> ReaderCoroutine(second as ApiEnvironment, continuation, third as android.support.v4.media.session.r)
            7 -> ReaderCoroutine(first as AudioPlayer, second as AudioItem, third as ClipBounds, continuation, 7)
            8 -> {
                val coroutine = ReaderCoroutine(second as kotlin.jvm.internal.b0_2, third as wz.b0_2, continuation, 8)
                coroutine.first = value
                coroutine
            }
            9 -> ReaderCoroutine(first as wz.b0_2, second as q00.a_2, third as uz.n_2?, continuation, 9)
            10 -> {
                val coroutine = ReaderCoroutine(second as ww.j_2, third as xw.e_2, continuation, 10)
                coroutine.first = value
                coroutine
            }
            11 -> {
                // second already holds the function for kind 11, so casting it back to Function3
                // feeds the same object into the kind 11 constructor.
                val coroutine = ReaderCoroutine(second as Function3<Any?, Any?, Any?, Any?>, third as ww.j_2, continuation)
                coroutine.first = value
                coroutine
            }
            12 -> {
                val coroutine = ReaderCoroutine(second as z.q1_2, third as androidx.compose.runtime.MutableState<Any?>, continuation, 12)
                coroutine.first = value
                coroutine
            }
            // Kind 13 captures only the owner; first and second are filled later as lock state.
            13 -> ReaderCoroutine(third as cu.b_2, continuation, 13)
            else -> ReaderCoroutine(second as RequestDeduplicator, third as TokenRequest, continuation, 14)
        } as Continuation<Unit>
    }

    /**
     * Starts a run: create builds the fresh instance, and invokeSuspend is entered at label 0 with
     * a successful Unit result, so the first step only checks that result. Returns either the
     * body's value or COROUTINE_SUSPENDED.
     */
    override fun invoke(value: Any?, completion: Continuation<Any?>): Any? =
        (create(value, completion) as ReaderCoroutine).invokeSuspend(Result.success(Unit))

    /**
     * A resumed call receives the callee's outcome in result. getOrThrow rethrows a callee failure
     * at the matching label, so each body's try blocks see it as if the call had thrown directly.
     */
    @Suppress("UNCHECKED_CAST")
    public override fun invokeSuspend(result: Result<Any?>): Any? {
        return when (kind) {
            // Wraps the block in third with the optional onStart and onEnd hooks read from target.
            // Label 1 follows onStart, 2 the block, 3 onEnd on success and 4 onEnd on failure.
            // Example: if the block throws, failure is set, onEnd runs under label 4, and the same
            // exception is rethrown once onEnd returns.
            0 -> {
                val target = second as v0.k_2
                // Each pass through the labels sets at most one outcome: runBlock means the block
                // runs next, completed means it finished, and failure carries what went wrong.
                var failure: Throwable? = null
                var runBlock = false
                var completed = false
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        try {
                            val onStart = target.r
                            if (onStart != null) {
                                label = 1
                                // Without an onStart hook, the body falls straight through to the
                                // block without suspending.
                                if (onStart.invoke(this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                            }
                            runBlock = true
                        } catch (e: Throwable) {
                            failure = e
                        }
                    }
                    1 -> try {
                        result.getOrThrow()
                        runBlock = true
                    } catch (e: Throwable) {
                        failure = e
                    }
                    2 -> try {
                        result.getOrThrow()
                        completed = true
                    } catch (e: Throwable) {
                        failure = e
                    }
                    // onEnd already ran on the success path; a failure thrown by onEnd itself
                    // surfaces here through getOrThrow.
                    3 -> {
                        result.getOrThrow()
                        return Unit
                    }
                    // The cause was parked in first before onEnd suspended, because locals do not
                    // survive a return of COROUTINE_SUSPENDED.
                    4 -> {
                        val cause = first as Throwable
                        result.getOrThrow()
                        throw cause
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                if (runBlock) {
                    try {
                        val block = third as w0.e_2
                        label = 2
                        // label is set before the call, so a resume re-enters at the
                        // completed-block step rather than running the block again.
                        if (block.a(target, this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                        completed = true
                    } catch (e: Throwable) {
                        failure = e
                    }
                }
                // Exceptions thrown by onEnd on this path are not caught, so they propagate out of
                // the body instead of Unit.
                if (completed) {
                    val onEnd = target.s
                    if (onEnd != null) {
                        label = 3
                        if (onEnd.invoke(this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                    }
                    return Unit
                }
                // The end callback also runs when the start callback or the block failed.
                val cause = failure!!
                val onEnd = target.s
                if (onEnd != null) {
                    first = cause
                    label = 4
                    if (onEnd.invoke(this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                }
                throw cause
            }
            // Drains the channel in third. Each time iterator.b reports true, iterator.c() is
            // called and v2.k1_2.b is set to false. Then, if s1.l.j.h is non-null and its h()
            // returns true under the s1.l.c lock, s1.l.a() runs. The channel and iterator are
            // saved in first and second before every suspension.
            1 -> {
                val channel: vw.z_2
                lateinit var iterator: vw.c_2
                var value: Any? = null
                var failure: Throwable? = null
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        val source = third as vw.j_2
                        channel = source
                        try {
                            iterator = vw.c_2(source)
                            first = channel
                            second = iterator
                            label = 1
                            value = iterator.b(this)
                            if (value === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                        } catch (e: Throwable) {
                            failure = e
                        }
                    }
                    1 -> {
                        iterator = second as vw.c_2
                        channel = first as vw.z_2
                        try {
                            value = result.getOrThrow()
                        } catch (e: Throwable) {
                            failure = e
                        }
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                if (failure == null) {
                    try {
                        // value is the Boolean result of iterator.b, whether it came back directly
                        // or through a resume; false ends the loop.
                        while (value as Boolean) {
                            iterator.c()
                            v2.k1_2.b.set(false)
                            // The check is made while holding the lock, but s1.l.a() is called
                            // after the lock is released.
                            val hasChanges = synchronized(s1.l.c) {
                                val modified = s1.l.j.h
                                modified != null && modified.h()
                            }
                            if (hasChanges) {
                                s1.l.a()
                            }
                            first = channel
                            second = iterator
                            label = 1
                            value = iterator.b(this)
                            if (value === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                        }
                    } catch (e: Throwable) {
                        failure = e
                    }
                }
                // On normal completion channel.i gets null; on failure it gets a cause and the
                // failure is rethrown.
                if (failure == null) {
                    channel.i(null)
                    return Unit
                }
                // A CancellationException is passed on unchanged; any other failure is wrapped
                // with a message before reaching channel.i.
                channel.i(
                    if (failure is CancellationException) failure
                    else tw.d0_2.a("Channel was consumed, consumer had failed", failure)
                )
                throw failure
            }
            // Forwards the Uri and InputEvent to Y on the a member of first and waits for it; its
            // result is dropped and Unit is returned.
            2 -> {
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        val manager = (first as v6.a_2).a
                        label = 1
                        if (manager.Y(second as Uri, third as InputEvent, this) === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    }
                    1 -> result.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                Unit
            }
            // Sends third into the channel in second and reports the outcome through vw.q_2
            // instead of throwing. A failed send, including one delivered on resume, is passed to
            // vw.o_2 with its exception.
            3 -> {
                val sent: Result<Unit>
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        val channel = second as vw.a0_2
                        val element = third
                        sent = try {
                            label = 1
                            if (channel.s(element, this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                            Result.success(Unit)
                        } catch (e: Throwable) {
                            Result.failure(e)
                        }
                    }
                    1 -> sent = try {
                        result.getOrThrow()
                        Result.success(Unit)
                    } catch (e: Throwable) {
                        Result.failure(e)
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                vw.q_2(if (sent.isSuccess) Unit else vw.o_2(sent.exceptionOrNull()))
            }
            // Posts an anonymous token request and returns whatever statement.b produces,
            // COROUTINE_SUSPENDED included. On resume, label 1 returns the resumed value directly.
            4 -> {
                val apiClient = first as io.sentry.android.sqlite.SdkRepository
                val environment = apiClient.b as ApiEnvironment
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        val httpClient = ((apiClient.c as ServiceHolder).service as TokenManager).httpClient
                        val builder = HttpRequestBuilder()
                        val url = builder.url
                        // The path /auth/token/anonymous is resolved against the environment's
                        // authBaseUrl into the builder's url.
                        h.TextAndRequestHelpers.takeUrlFrom(environment.authBaseUrl(), "/auth/token/anonymous", url)
                        // This fixed header is set first; applyHeaders then adds the caller's
                        // headers from second.
                        builder.header("X-WS-SkipSessionHeaders", "1")
                        io.sentry.android.sqlite.SdkRepository.applyHeaders(apiClient, builder, second as Map<*, *>)
                        builder.contentType(cs.e_2.a)
                        // The body carries the device id, the app id from the environment, and the
                        // string captured in third.
                        @OptIn(io.ktor.utils.io.InternalAPI::class) builder.body = AnonymousTokenRequest(
                            (apiClient.d as DeviceInfo).deviceId(),
                            environment.appInfo.appId,
                            third as String,
                        )
                        // The body's runtime type is recorded alongside the body so the client can
                        // choose how to serialize AnonymousTokenRequest.
                        val bodyType = kotlin.jvm.internal.Reflection.typeOf(AnonymousTokenRequest::class.java)
                        val type = @OptIn(ExperimentalStdlibApi::class) bodyType.javaType
                        h.TextAndRequestHelpers.setBodyType(kotlin.jvm.internal.c0_2.a, AnonymousTokenRequest::class.java, type, bodyType, builder)
                        val statement = com.google.android.gms.internal.play_billing.g0_2.y(builder, HttpMethod.Post, builder, httpClient)
                        // There is no suspension check here because the call's value is the branch
                        // result and is returned as is.
                        label = 1
                        statement.b(this)
                    }
                    1 -> result.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
            }
            // Refreshes using the key passed to invoke, which arrives in first. When the captured
            // token in third is no longer current, the body returns null without refreshing.
            5 -> {
                val tokenManager = second as TokenManager
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        val tokenKey = first as String
                        // Only refresh when the token this call was made for is still the current one.
                        if (tokenManager.store.tokenState.current() != third) {
                            return null
                        }
                        // Cleared before suspending, so the instance no longer references the key
                        // while refresh runs; the key is still passed to refresh as tokenKey.
                        first = null
                        label = 1
                        val refreshed = tokenManager.refresh(tokenKey, this)
                        if (refreshed === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                        // The refresh value is the branch result; after a suspension, label 1
                        // returns the value refresh resumed with.
                        refreshed
                    }
                    1 -> result.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
            }
            // Sends a GET request, reads the response into a status and body pair, and hands both
            // to ApiCalls.handleResponse, whose result is returned. Errors from sending or casting
            // go to ApiCalls.logError and then ApiCalls.throwError. first holds the environment
            // during the request, then the response while it is read, and is cleared before the
            // last call.
            6 -> {
                val source = third as android.support.v4.media.session.r
                val environment = second as ApiEnvironment
                var value: Any? = null
                lateinit var response: HttpResponse
                when (label) {
                    // Labels 0 and 1 share the code after the request, so the response cast and
                    // readResponse run the same way whether or not the request suspended.
                    0, 1 -> {
                        val requestEnvironment: ApiEnvironment
                        if (label == 0) {
                            result.getOrThrow()
                            try {
                                val httpClient = source.c as lr.c_2
                                val builder = HttpRequestBuilder()
                                // The URL is built from source.b's baseUrl, while error and
                                // response handling use the environment in second.
                                cs.i0_2.b(builder.url, (source.b as ApiEnvironment).baseUrl() + "/empty")
                                builder.method = HttpMethod.Get
                                val statement = HttpStatement(builder, httpClient)
                                first = environment
                                label = 1
                                value = statement.b(this)
                            } catch (e: Exception) {
                                ApiCalls.logError(environment, e)
                                ApiCalls.throwError(environment, e)
                            }
                            if (value === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                            requestEnvironment = environment
                        } else {
                            // After a resume, the environment comes back from first because locals
                            // were lost.
                            requestEnvironment = first as ApiEnvironment
                            try {
                                value = result.getOrThrow()
                            } catch (e: Exception) {
                                ApiCalls.logError(requestEnvironment, e)
                                ApiCalls.throwError(requestEnvironment, e)
                            }
                        }
                        try {
                            response = value as HttpResponse
                        } catch (e: Exception) {
                            ApiCalls.logError(requestEnvironment, e)
                            ApiCalls.throwError(requestEnvironment, e)
                        }
                        first = response
                        label = 2
                        val parsed = ApiCalls.readResponse(environment, response, this)
                        if (parsed === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                        value = parsed
                    }
                    2 -> {
                        response = first as HttpResponse
                        value = result.getOrThrow()
                    }
                    // handleResponse suspended earlier; the value it resumes with becomes the
                    // body's result.
                    3 -> return result.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                // readResponse yields a Pair whose first is the ApiStatus and whose second is the
                // body string.
                val pair = value as Pair<*, *>
                val status = pair.first as ApiStatus
                val body = pair.second as String
                first = null
                label = 3
                // Its value, COROUTINE_SUSPENDED included, is the body's result; label 3 returns
                // the resumed value.
                ApiCalls.handleResponse(environment, status, response, body, this)
            }
            // Labels 0 and 1 enter the same loop, so every resume re-reads the player state from
            // scratch.
            7 -> {
                if (label != 0 && label != 1) {
                    throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                result.getOrThrow()
                // Polls until the item reaches its end position, then finishes it.
                while (true) {
                    val currentItem = (first as AudioPlayer).currentItem
                    val item = second as AudioItem
                    // Stops without finishing when another item has become current or the item's
                    // id is no longer current.
                    if (currentItem !== item || !(first as AudioPlayer).isCurrent(item.id)) {
                        break
                    }
                    val state = (first as AudioPlayer).playback.state
                    // A paused player skips the position check and finishes the item at once with
                    // false. Otherwise the item is finished with true once the position reaches
                    // endMs. Example: with endMs 5000, position 4990 passes 10 to tw.d0_2.o and
                    // checks again, while position 5000 finishes the item.
                    if (state != PlayerState.PAUSED) {
                        val position = (first as AudioPlayer).positionMs()
                        // endMs is read, and a null value throws, only while the player is not
                        // paused.
                        val end = (third as ClipBounds).endMs
                            ?: throw IllegalArgumentException("Required value was null.")
                        if (position < end.toLong()) {
                            label = 1
                            if (tw.d0_2.o(10L, this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                            continue
                        }
                    }
                    val audioPlayer = first as AudioPlayer
                    audioPlayer.finishItem(second as AudioItem, audioPlayer.playback.state != PlayerState.PAUSED)
                    break
                }
                Unit
            }
            // Compares the settings in first with the last applied ones in lastSettings.a and
            // sends only the properties that changed. Example: the same style with different
            // overrides sends only the overrides' a() map, and when both are equal nothing is sent
            // and nothing suspends. lastSettings.a is updated afterwards either way.
            8 -> {
                val lastSettings = second as kotlin.jvm.internal.b0_2
                val settings = first as xz.w_2
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        val properties = LinkedHashMap<Any?, Any?>()
                        val previousStyle = (lastSettings.a as xz.w_2).b
                        val style = settings.b
                        val overrides = settings.c
                        // Style entries are added first, so an overrides key that also appears in
                        // the style map replaces the style's value in the LinkedHashMap.
                        if (previousStyle != style) {
                            properties.putAll(settings.b.a())
                        }
                        if (!(lastSettings.a as xz.w_2).c.equals(overrides)) {
                            properties.putAll(overrides.a())
                        }
                        if (properties.isNotEmpty()) {
                            val commands = (third as wz.b0_2).f
                            // The map is turned into JSON, embedded in a readium.setCSSProperties
                            // call and sent through commands.s.
                            val script = wz.t_2(
                                wz.y_2(
                                    "readium.setCSSProperties(" + JSONObject(ws.e0_2.X(properties)) + ");",
                                    wz.v_2.b,
                                )
                            )
                            // settings is written back to first so label 1 can store the same
                            // object into lastSettings.a.
                            first = settings
                            label = 1
                            if (commands.s(script, this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                        }
                    }
                    1 -> result.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                lastSettings.a = settings
                Unit
            }
            // Resolves link through navigator.d.b. With no locator, the listener's activity gets
            // onLinkNotFound and nothing is sent. With a listener and a footnote in third, its
            // text is shown on the UI thread with an index from LinkIndex.noteIndex, and the body
            // returns without sending. Otherwise, when the activity has a view model, its current
            // location is saved as lastLocator and posted to the UI thread.
            9 -> {
                val link = second as q00.a_2
                val navigator = first as wz.b0_2
                val listener = navigator.c
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        val locator = navigator.d.b(link)
                        if (locator != null) {
                            if (listener != null) {
                                val footnote = third as uz.n_2?
                                val activity = listener.activity
                                val target = locator.a
                                if (footnote != null) {
                                    val text = footnote.a
                                    val noteIndex = LinkIndex.noteIndex(null, target.a.toString())
                                    activity.runOnUiThread(FootnoteRunnable(activity, text, noteIndex))
                                    return Unit
                                }
                                val viewModel = activity.viewModel
                                if (viewModel != null) {
                                    val position = viewModel.currentLocation().value as i00.y_2
                                    activity.lastLocator = position
                                    activity.runOnUiThread(UiRunnable(15, activity, position))
                                    val isFootnote = footnote != null
                                    AppLog.info(
                                        "ReadiumReaderActivity",
                                        "[READER] \u5185\u94fe\u8df3\u8f6c link=" + target + " footnote=" + isFootnote,
                                    )
                                }
                            }
                            // Also reached with a null listener, so the command for the locator is
                            // sent even when no activity is attached.
                            val commands = navigator.f
                            val command = wz.s(locator)
                            label = 1
                            if (commands.s(command, this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                        } else if (listener != null) {
                            ReadiumReaderActivity.onLinkNotFound(listener.activity, link.toString())
                        }
                    }
                    1 -> result.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                Unit
            }
            // Turns third into a channel with the scope from first, then passes the collector,
            // that channel and true to ww.r.m and waits; the result is dropped.
            10 -> {
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        val scope = first as kotlinx.coroutines.CoroutineScope
                        val collector = second as ww.j_2
                        val channel = (third as xw.e_2).g(scope)
                        label = 1
                        val emitted = ww.r.m(collector, channel, true, this)
                        if (emitted === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                    }
                    1 -> result.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                Unit
            }
            // Invokes the function in second with the invoke argument from first and the collector
            // from third, and returns Unit once it finishes.
            11 -> {
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        val block = second as Function3<Any?, Any?, Any?, Any?>
                        label = 1
                        if (block.invoke(first, third, this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                    }
                    1 -> result.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                Unit
            }
            // Builds a flow with g1.i_2.H over y.z_2(0, state) and collects it with a collector
            // made from the scope in first, the state and the MutableState in third. Returns Unit
            // when collection ends.
            12 -> {
                val state = second as z.q1_2
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        val scope = first as g1.u1_2
                        val changes = g1.i_2.H(y.z_2(0, state))
                        val collector = o6.r(scope, state, third as androidx.compose.runtime.MutableState<Any?>)
                        label = 1
                        if (changes.collect(collector, this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                    }
                    1 -> result.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                Unit
            }
            // Calls d on the Lazy-held s1.u_2 with the state, then calls mutex.e, which may
            // suspend. Once past it, the body copies state.c.value into state.e, resumes any
            // continuation pending in state.j with that value, and clears state.j. mutex.g(null)
            // sits in finally, so it runs even if resuming the continuation throws.
            13 -> {
                var owner = third as cu.b_2
                val mutex: cx.c_2
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        val state = owner as z.y0_2
                        ((z.t1_2.b as Lazy<*>).value as s1.u_2).d(state, z.t1_2.a, state.h)
                        mutex = state.k
                        // Both values are stored because mutex.e may suspend and the code after it
                        // needs them.
                        first = mutex
                        second = owner
                        label = 1
                        if (mutex.e(this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                    }
                    1 -> {
                        owner = second as cu.b_2
                        mutex = first as cx.c_2
                        result.getOrThrow()
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                try {
                    val state = owner as z.y0_2
                    state.e = state.c.value
                    val pending = state.j
                    if (pending != null) {
                        pending.resumeWith(Result.success(state.c.value))
                    }
                    // Cleared after resuming, so a later run does not resume the same continuation
                    // again.
                    state.j = null
                } finally {
                    mutex.g(null)
                }
                Unit
            }
            else -> {
                val deduplicator = second as RequestDeduplicator
                val inFlight = deduplicator.inFlight
                val job: tw.p1_2
                var value: Any? = null
                var failure: Throwable? = null
                var cancelled = false
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        // The job is stored in inFlight before job.z is called, so the slot holds
                        // it for the whole wait.
                        job = tw.d0_2.g(deduplicator.scope, null, kotlinx.coroutines.CoroutineStart.LAZY, PendingCall(third as TokenRequest, null, 11), 1)
                        inFlight.set(job)
                        try {
                            first = job
                            label = 1
                            value = job.z(this)
                            if (value === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                        } catch (e: CancellationException) {
                            cancelled = true
                        } catch (e: Throwable) {
                            failure = e
                        }
                    }
                    1 -> {
                        job = first as tw.h0_2
                        try {
                            value = result.getOrThrow()
                        } catch (e: CancellationException) {
                            cancelled = true
                        } catch (e: Throwable) {
                            failure = e
                        }
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                var outcome: Any? = null
                if (!cancelled && failure == null) {
                    try {
                        outcome = (value as Result<*>).getOrThrow()
                    } catch (e: CancellationException) {
                        cancelled = true
                    } catch (e: Throwable) {
                        failure = e
                    }
                }
                // Clears the in-flight slot only while it still holds this job.
                while (!inFlight.compareAndSet(job, null) && inFlight.get() === job) {
                }
                // The slot is cleared before the null return or the rethrow, so no outcome leaves
                // this job in inFlight.
                if (cancelled) {
                    return null
                }
                if (failure != null) {
                    throw failure
                }
                outcome
            }
        }
    }
}
