/*
 * Packs five captured values and an integer selector into one zero-argument function. On invoke it
 * casts the values back to the types that selector expects and runs the matching action. Selectors
 * 1 to 7 forward the values to library functions and return their results. The others build a
 * runner, inspect a file, resolve a cached record, sample an annotation anchor, guard
 * session-token updates against a shared epoch, or prepare an authenticated HTTP request. A wrong
 * selector or argument order shows up only when invoke hits a failing cast.
 */
package drm

import android.graphics.PointF
import android.os.Build
import com.google.android.gms.internal.measurement.e4_2
import com.stripe.android.checkout.Checkout
import com.stripe.android.checkout.injection.CheckoutComponent
import com.stripe.android.link.LinkPaymentDetails
import com.stripe.android.link.confirmation.DefaultLinkConfirmationHandler
import com.stripe.android.link.model.LinkAccount
import com.stripe.android.link.ui.m
import com.stripe.android.link.ui.wallet.I
import com.stripe.android.link.ui.wallet.WalletUiState
import com.stripe.android.model.ConsumerPaymentDetails
import com.stripe.android.paymentelement.confirmation.ConfirmationDefinition
import com.stripe.android.paymentelement.confirmation.ConfirmationHandler
import com.stripe.android.paymentelement.confirmation.ConfirmationMediator
import com.stripe.android.paymentsheet.repositories.CheckoutSessionResponse
import com.stripe.android.ui.core.elements.c_2
import com.stripe.android.uicore.utils.d
import com.pelnetec.talnenia.drm.DrmFileHandle
import com.pelnetec.talnenia.drm.FileStatMapper
import com.pelnetec.talnenia.drm.WdrmFileUtils
import com.pelnetec.talnenia.ui.reader.readium.ScrollReaderNavigator
import app.analytics.AnchorSample
import app.analytics.AnnotationKind
import app.epub.util.DrmFormat
import app.holder.ConfigRef
import app.entity.Token
import app.image.SdkConfig
import app.vault.SessionGuard
import app.vault.SessionSnapshot
import app.vault.UserScope
import app.sync3.FileDownloadRepository
import app.sync3.SessionListener
import app.sync3.SessionManager
import q00.Href
import s3.CssRect
import kotlinx.coroutines.CoroutineScope
import n6.NavBuilderState
import ww.StateFlowsHolder
import kotlin.Pair as Pair2
import app.diagnostics2.DiagnosticContext
import app.diagnostics2.LoggerHolder
import io.ktor.client.request.HttpRequestBuilder as RequestBuilder
import app.network2.EndpointKind
import app.network2.SessionKeys
import cs.UrlBuilder
import cs.UrlParser
import app.error.ApiException
import java.io.File
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref

/**
 * Runs one of several captured actions, chosen by [selector].
 */
internal class ActionInvoker(
    private val state: Any?,
    private val arg1: Any?,
    private val arg2: Any?,
    private val arg3: Any?,
    private val arg4: Any?,
    private val selector: Int,
) : Function0<Any?> {
    /**
     * Puts scope into arg4, where branches 0, 11, 12 and the default read it, and keeps the other
     * four values in order.
     */
    constructor(
        scope: UserScope?,
        state: Any?,
        arg1: Any?,
        arg2: Any?,
        arg3: Any?,
        selector: Int,
    ) : this(state, arg1, arg2, arg3, scope, selector)

    /**
     * Maps the file-open arguments onto the selector-8 slots: the session ref becomes state, and
     * the file, package, context and flag fill arg1 to arg4.
     */
    constructor(
        pdf: File,
        dispatcher: BookPackage?,
        sdk: DiagnosticContext,
        e: Ref.BooleanRef,
        session: Ref.ObjectRef<*>,
    ) : this(session, pdf, dispatcher, sdk, e, 8)

    override fun invoke(): Any? {
        // Any selector outside 0 to 12 falls through to the request-preparing else branch.
        return when (selector) {
            0 -> {
                val runner = state as Ref.ObjectRef<EpochBlockingRunner?>
                val repository = arg1 as FileDownloadRepository
                val resourceRef = arg2 as UserResourceRef
                val trialGate = arg3 as TrialGate
                val scope = arg4 as UserScope
                // The runner is written into the caller's ref rather than returned.
                // isCapabilityActive is passed as a reference bound to this scope, so the method
                // is called whenever the runner invokes it, not once here.
                runner.element = EpochBlockingRunner(
                    repository = repository,
                    resourceRef = resourceRef,
                    trialGate = trialGate,
                    isActive = scope::isCapabilityActive,
                )
                Unit
            }
            // Selectors 1 to 7 only cast and forward the five values in slot order, and the
            // callee's result is returned unchanged.
            1 -> Checkout.Companion.a(
                state as String,
                arg1 as Checkout.Configuration.State,
                arg2 as CheckoutSessionResponse,
                arg3 as Map<*, *>,
                arg4 as CheckoutComponent,
            )
            2 -> DefaultLinkConfirmationHandler.a(
                state as DefaultLinkConfirmationHandler,
                arg1 as LinkPaymentDetails,
                arg2 as LinkAccount,
                arg3 as String,
                arg4 as String,
            )
            3 -> DefaultLinkConfirmationHandler.b(
                state as DefaultLinkConfirmationHandler,
                arg1 as ConsumerPaymentDetails.PaymentDetails,
                arg2 as LinkAccount,
                arg3 as String,
                arg4 as String,
            )
            4 -> m(state as Function3<*, *, *, *>, arg1 as CoroutineScope, arg2 as NavBuilderState, arg3 as Function1<*, *>, arg4 as Function1<*, *>)
            5 -> I(state as WalletUiState, arg1 as Function1<*, *>, arg2 as Function1<*, *>, arg3 as CoroutineScope, arg4 as Function1<*, *>)
            // Here arg4 is passed without a cast, so any value, including null, reaches the
            // callee.
            6 -> ConfirmationMediator.a(
                state as ConfirmationMediator,
                arg1 as ConfirmationHandler.Option,
                arg2 as ConfirmationHandler.Args,
                arg3 as ConfirmationDefinition.Action.Launch<*, *>,
                arg4,
            )
            7 -> d(
                state as Function4<*, *, *, *, *>,
                arg1 as StateFlowsHolder,
                arg2 as StateFlowsHolder,
                arg3 as StateFlowsHolder,
                arg4 as StateFlowsHolder,
            )
            8 -> {
                val pdf = arg1 as File
                val dispatcher = arg2 as BookPackage?
                val sdk = arg3 as DiagnosticContext
                val e = arg4 as Ref.BooleanRef
                val session = state as Ref.ObjectRef<DrmFileHandle?>
                val descriptor = dispatcher?.descriptor
                // The verified v2 opener is only offered from API 27 on.
                val opener = if (Build.VERSION.SDK_INT >= 27) FileStatMapper::open else null
                // The result is read as a triple: first is the returned format, second a map whose
                // e_reason entry must be a String, and third the file handle.
                val result = WdrmFileUtils.inspectFile(pdf, descriptor, opener)
                LoggerHolder.instance.log("reader.drm.open", sdk, c_2(6, result))
                val reason = (result.second as Map<*, *>)["e_reason"] as String
                // The assignment runs on every call, so the flag is set for the exact reason
                // v2_missing_record and cleared for any other reason.
                e.element = reason == "v2_missing_record"
                // The handle goes back through the session ref while the format is the return
                // value, so one call yields both.
                session.element = result.third as DrmFileHandle
                result.first as DrmFormat
            }
            9 -> {
                val repository = state as RecordRepository
                val name = arg1 as String
                val key = arg2 as RecordKey
                val supplier = arg3 as Function0<*>
                val current = arg4 as StoredRecord
                val stored = repository.store.find(name, key.section, key.variant)
                // A null from the supplier becomes an empty string, so the first pair element is
                // never null.
                val text = (supplier.invoke() as String?) ?: ""
                var cached: String? = null
                if (stored != null) {
                    val value = stored.value
                    // A stored value is reused only while its revision matches the current one.
                    if (value != null && stored.revision == current.revision) {
                        cached = value
                    }
                }
                // Returns (text, cached). For example, a stored value at revision 3 with current
                // revision 3 gives that value as cached. Current revision 4, no stored record or a
                // null stored value gives null.
                Pair2(text, cached)
            }
            10 -> {
                val kind = state as AnnotationKind
                val navigator = arg1 as ScrollReaderNavigator
                val href = arg2 as Href
                val rect = arg3 as CssRect?
                val point = arg4 as PointF?
                val hrefs = navigator.hrefs
                val view = navigator.containerView
                // indexOf gives -1 when the href's string form is not among the navigator's hrefs,
                // and that -1 is recorded unchanged.
                val index = hrefs.indexOf(href.toString())
                // A null rect or point leaves all four edges or both coordinates null rather than
                // zero, and scrollY is null when no page view exists for the href.
                val left = rect?.left
                val top = rect?.top
                val right = rect?.right
                val bottom = rect?.bottom
                val pointX = point?.x
                val pointY = point?.y
                val scale = navigator.scale
                val width = view.width
                val height = view.height
                val scrollY = navigator.pageViewFor(href)?.scrollY
                AnchorSample(kind, index, left, top, right, bottom, pointX, pointY, scale, width, height, scrollY)
            }
            11 -> {
                val scope = arg4 as UserScope?
                val pending = state as Pair2<*, *>
                val manager = arg1 as SessionManager
                val token = arg2 as Token?
                val listener = arg3 as SessionListener?
                scope?.ensureActive()
                // pending holds the token seen when the update began, along with the epoch at that
                // time; its second element must be a Number.
                val expected = pending.first
                val epoch = (pending.second as Number).toLong()
                val store = manager.config.sessionStore
                // The token is applied only if neither the epoch nor the stored token changed meanwhile.
                if (epoch == SessionGuard.epoch && store.token == expected) {
                    if (token != null) {
                        val userName = token.userName
                        val previous = expected as Token?
                        if (previous?.userName != null && previous?.userName != userName) {
                            SessionGuard.epoch = SessionGuard.epoch + 1L
                            manager.onAccountChanged()
                        }
                        store.token = token
                        store.needsRefresh = false
                        val anonymous = SessionManager.anonymousSession
                        // Only a first sign-in with no expected token can mark the anonymous
                        // session as adopted. The user name must be Anonymous, and the pending,
                        // current and anonymous-session epochs must all be equal.
                        if (anonymous != null && expected == null) {
                            val pendingEpoch = (pending.second as Number).toLong()
                            val anonymousEpoch = anonymous.epoch
                            if (pendingEpoch == anonymousEpoch && SessionGuard.epoch == anonymousEpoch &&
                                userName == "Anonymous"
                            ) {
                                anonymous.adopted = true
                            }
                        }
                        // The listener hears only of an applied token. A null token returns null,
                        // and a guard mismatch returns the token now in the store; neither case
                        // notifies.
                        listener?.onSessionUpdated(store)
                        token
                    } else {
                        null
                    }
                } else {
                    store.token
                }
            }
            12 -> {
                val scope = arg4 as UserScope?
                val pending = state as Pair2<*, *>
                val manager = arg1 as SessionManager
                val expected = arg2 as Token?
                val replacement = arg3 as Token?
                scope?.ensureActive()
                // Uses the same compare-and-set guard as selector 11, but stores the replacement,
                // possibly null, without any user-name or epoch check. It reports whether the swap
                // happened.
                val epoch = (pending.second as Number).toLong()
                val store = manager.config.sessionStore
                if (epoch == SessionGuard.epoch && store.token == expected) {
                    store.token = replacement
                    store.needsRefresh = false
                    true
                } else {
                    false
                }
            }
            else -> {
                val scope = arg4 as UserScope?
                val configRef = state as ConfigRef
                val token = arg1 as String
                val request = arg2 as RequestBuilder
                val snapshot = arg3 as SessionSnapshot?
                scope?.ensureActive()
                if (snapshot != null) {
                    if (!SessionGuard.isCurrent(snapshot, (configRef.value as SdkConfig).sessionStore)) {
                        throw CancellationException("request session changed")
                    }
                }
                // When snapshotFor returns null, an empty token is reported as an ApiException
                // with status 400 and any other token as a cancellation.
                val current = SessionGuard.snapshotFor((configRef.value as SdkConfig).sessionStore, token)
                if (current == null) {
                    if (token.isEmpty()) {
                        throw ApiException(400, "empty token", null)
                    }
                    throw CancellationException("request token changed")
                }
                // The fresh snapshot is attached to the request attributes under requestSession.
                request.attributes.put(SessionKeys.requestSession, current)
                val urlString = (configRef.value as SdkConfig).baseUrl()
                val builder = UrlBuilder()
                UrlParser.takeFrom(builder, urlString)
                val configured = builder.build()
                val target = request.url.build()
                // Requests to the configured host count as Book endpoints, all others as Bible.
                val endpointKind = if (target.host == configured.host && target.port == configured.port &&
                    target.protocol == configured.protocol
                ) {
                    EndpointKind.Book
                } else {
                    EndpointKind.Bible
                }
                // X-WS-Token is always sent. Authorization carries the token as Bearer only for
                // Book endpoints, and only when e4_2.r(token) returns true. For example, a request
                // to the configured host on another port counts as Bible and gets only X-WS-Token.
                val headers = buildMap<String, String> {
                    put("X-WS-Token", token)
                    if (endpointKind == EndpointKind.Book && e4_2.r(token)) {
                        put("Authorization", "Bearer " + token)
                    }
                }
                for ((key, value) in headers) {
                    request.headers.append(key, value)
                }
                Unit
            }
        }
    }
}
