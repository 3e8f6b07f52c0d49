package app.ui

import account.CurrentSession
import android.app.Activity
import android.content.Context
import android.content.MutableContextWrapper
import android.support.v4.media.session.r
import androidx.credentials.CredentialManager
import androidx.credentials.GetCredentialRequest
import checkout.CheckoutState
import com.pelnetec.talnenia.drm.DrmErrorCode
import com.pelnetec.talnenia.drm.DrmErrorReporter
import com.pelnetec.talnenia.drm.DrmSessionConfig
import com.pelnetec.talnenia.drm.DrmTaskLambda
import com.pelnetec.talnenia.drm.NativeBookDrm
import com.pelnetec.talnenia.drm.NativeDrmSession
import com.pelnetec.talnenia.tools.download.DownloadCallbacks
import com.pelnetec.talnenia.tools.download.DownloadController
import com.pelnetec.talnenia.ui.reader.readium.ReaderActionCallback
import com.pelnetec.talnenia.ui.store.OrderConfirmActivity
import entities.QrDenyResponse
import entities.QrLoginCandidates
import entities.QrLoginError
import entities.QrLoginFailure
import entities.QrLoginReady
import http.QueryUrlBlock
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.forms.FormDataContent
import io.ktor.client.request.parameter
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.HttpStatement
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.ParametersBuilder
import io.ktor.http.contentType
import io.ktor.http.takeFrom
import lambdas.StateChangeLambda
import v9.Logger2 as Logger
import managers.QrLoginCodes
import managers.SessionBl
import models.DownloadEntry
import network.ApiResult
import options.DistributionChannel
import order.OrderConfirmViewModel
import order.OrderParams
import payment.BraintreeCheckoutBody
import qrlogin.QrLoginConfirmation
import records.RecordKey
import records.RecordRepository
import redeem.RedeemCode
import redeem.RedeemController
import redeem.RedeemRequest
import risk.RiskGuard
import security.RiskDecision
import sheet.SheetEffects
import sheet.SheetState
import sheet.SheetStateReader
import support.DownloadRunner
import support.DrmSessionFactory
import tasks.DownloadLambda
import tasks.SessionApiLambda
import kotlin.jvm.functions.Function4
import kotlin.jvm.internal.Ref
import java.io.Serializable
import java.security.KeyFactory
import java.security.interfaces.RSAPublicKey
import java.security.spec.X509EncodedKeySpec
import java.util.Base64
import java.util.concurrent.CancellationException

/**
 * Cases of SuspendCaseLambda that nothing in the app builds (its only builder, app/body/EventCoroutine.kt, builds
 * cases 4 and 11 only; no other file names the class), with the HTTP and redeem constructors that only they use;
 * moved out unchanged: they need classes that exist nowhere (CurrentSession, sheet.*, redeem.*, records.*, the DRM
 * session and download support classes, BraintreeCheckoutBody, DistributionChannel ...).
 */
private class SuspendCaseLambdaPending {

    /**
     * Form for the HTTP cases; the caller's caseIndex picks the reader, so client, path and extra
     * must match what that branch casts them to.
     */
    constructor(client: r, path: String, extra: Serializable, caseIndex: Int) :
        this(caseIndex, client, path, extra)

    /**
     * Redeem form, fixed to case 12, which calls block with code and request.
     */
    constructor(
        block: suspend (RedeemCode, RedeemRequest) -> Any?,
        code: RedeemCode,
        request: RedeemRequest,
    ) : this(12, block, code, request)
        0 -> runWithLoading()
        1 -> handleOrderConfirm()
        2 -> verifyNativeDrm()
        3 -> runDownload()
        5 -> runSheetValue()
        6 -> runPurchaseStatus()
        7 -> runCredentialRequest()
        8 -> runQrLoginConfirm()
        9 -> runSpeechVoices()
        10 -> runSpeechVoicesAlt()
        12 -> runRedeemInvoke()
        13 -> runRedeemResult()
        14 -> runBraintreeCheckout()
        15 -> runDistributionChannel()
        16 -> runSyncProgress()
        else -> runSyncProgressReport()
    private suspend fun runWithLoading(): Any? {
        val store = capturedC as TargetState
        // The target is set before collection starts, so the first change observed already
        // reflects it.
        store.setTarget(capturedD)
        TargetStateEffects.collectChanges(
            TargetStateReader(store, 4),
            StateChangeLambda(capturedE as Function4<*, *, *, *, *>, store, null, 4),
        )
        return Unit
    }

    private suspend fun handleOrderConfirm(): Any? {
        val reg = capturedC as RecordRepository
        val intent = capturedD as RecordKey
        return reg.remote.fetch(intent.id, capturedE as String, intent.timestamp)
    }

    /**
     * Returns null when no license exists for fileId or when the risk check blocks; otherwise it
     * returns null only if opening the native session yields null.
     */
    private suspend fun verifyNativeDrm(): Any? {
        val fileId = capturedC as String
        val license = Sdk.current().licenseStore.findLicense(fileId) ?: return null
        val context = capturedD as Context
        val sessionSecret = capturedE as String
        val legacyDeviceId = Sdk.current().userModule.legacyDeviceId
        val userId = Sdk.current().storage.accountDao.currentUserId()
        val decision = RiskGuard.get(context).assess()
        // Every decision other than ALLOW is logged, but only BLOCK stops the session from being
        // opened.
        if (decision.decision != RiskDecision.ALLOW) {
            Logger.report("NativeSessionDrmProvider", "[DrmRisk] decision=${decision.decision} reasons=${decision.reasons}")
        }
        if (decision.decision == RiskDecision.BLOCK) {
            DrmErrorReporter.report(DrmErrorCode.RISK_BLOCKED)
            return null
        }
        // Session secret followed by the legacy device id; the parts are wiped after copying.
        val local = if (sessionSecret.isEmpty() || legacyDeviceId.isEmpty()) ByteArray(0) else run {
            val secretBytes = sessionSecret.encodeToByteArray()
            val deviceIdBytes = legacyDeviceId.encodeToByteArray()
            try {
                // With a 2-byte secret and a 3-byte device id the buffer is 5 bytes, and the id
                // starts at offset 2.
                ByteArray(secretBytes.size + deviceIdBytes.size).also { bytes ->
                    secretBytes.copyInto(bytes)
                    deviceIdBytes.copyInto(bytes, secretBytes.size)
                }
            } finally {
                // The parts are wiped even if allocating or copying the combined buffer throws.
                secretBytes.fill(0)
                deviceIdBytes.fill(0)
            }
        }
        // An empty key configuration yields no public key; otherwise only a 2048 to 4096 bit RSA key is accepted.
        val key: ByteArray? = when {
            "".isBlank() -> null
            else -> runCatching { Base64.getMimeDecoder().decode("") }.getOrNull()?.let { decoded ->
                try {
                    runCatching {
                        require(decoded.size in 256..1024)
                        val publicKey = KeyFactory.getInstance("RSA")
                            .generatePublic(X509EncodedKeySpec(decoded)) as RSAPublicKey
                        val bits = publicKey.modulus.bitLength()
                        require(bits in 2048..4096)
                        decoded.copyOf()
                    }.getOrNull()
                } finally {
                    decoded.fill(0)
                }
            }
        }?.copyOf()
        // local and key are zeroed once open returns or throws, so both hold key material only
        // while the session is being opened.
        val drm = try {
            val session = DrmSessionConfig(context, local, userId, key)
            DrmSessionFactory(NativeBookDrm, session).open(license, sessionSecret, fileId)
        } finally {
            local.fill(0)
            // key may be null, so the wipe is skipped in that case.
            key?.fill(0)
        }
        return drm?.let { NativeDrmSession(it) }
    }

    private suspend fun runDownload(): Any? {
        val provider = capturedC as DownloadController
        val nativeProvider = DownloadCallbacks(provider)
        val definition = DownloadRunner(nativeProvider)
        val key = capturedD as String
        val entry = capturedE as DownloadEntry
        val block = com.stripe.android.view.a_2(15, provider)
        // The download lambda runs on the runner's own dispatcher, not the caller's.
        return withContext(definition.dispatcher, DownloadLambda(block, definition, key, entry, null, 7))
    }

    private suspend fun runSheetValue(): Any? {
        val sheet = capturedC as SheetState
        // The value is set before change collection starts, so the collector sees it first.
        sheet.setValue(capturedD)
        val ui = SheetStateReader(sheet, 1)
        val content = StateChangeLambda(capturedE as Function4<*, *, *, *, *>, sheet, null, 21)
        SheetEffects.collectChanges(ui, content)
        return Unit
    }

    private suspend fun runPurchaseStatus(): Any? {
        val activity = capturedC as OrderConfirmActivity
        val viewModel = activity.viewModel as OrderConfirmViewModel
        val params = capturedD as OrderParams
        val currentSession = (capturedE as CheckoutState).currentSession as CurrentSession
        val requireCurrent = ReaderActionCallback(
            0, currentSession, CurrentSession::class.java, "requireCurrent", "requireCurrent()V", 0, 21
        )
        return viewModel.submit(params, requireCurrent)
    }

    private suspend fun runCredentialRequest(): Any? {
        val context = capturedD as Activity
        val context0 = MutableContextWrapper(context)
        val getCredentialRequest = capturedE as GetCredentialRequest
        val credentialManager = CredentialManager.create(context0)
        return credentialManager.getCredential(context0, getCredentialRequest).credential
    }

    private suspend fun runQrLoginConfirm(): Any? {
        val process = capturedC as SessionBl
        val auto = capturedD as UserSession
        val source = capturedE as String
        val outcome = process.request(auto, SessionApiLambda(process, source, null, 13)) as ApiResult
        // A non-zero errno is mapped through QrLoginCodes and returned without sending a deny
        // request.
        if (outcome.errno != 0) {
            return QrLoginFailure(QrLoginCodes.errorFor(outcome.errno))
        }
        val payload = outcome.data as QrLoginCandidates? ?: return QrLoginFailure(QrLoginError.UNKNOWN)
        val session = payload.accounts
        val domain = payload.code
        // A code that fails the token pattern returns UNKNOWN, and no deny request is sent.
        if (!QrLoginCodes.tokenPattern.matches(domain)) return QrLoginFailure(QrLoginError.UNKNOWN)
        val appId = process.environment.appInfo.getAppId()
        // Only an unambiguous match is accepted.
        val selected = session.singleOrNull { candidate ->
            candidate.appId == appId && candidate.userId == auto.userId && !candidate.credential.isBlank()
        }
        // singleOrNull returns null for two or more matches as well as none, so an ambiguous
        // result is denied like a missing one.
        if (selected != null) {
            return QrLoginReady(QrLoginConfirmation(domain, selected, auto))
        }
        // The log reason tells an empty candidate list apart from a list in which no candidate
        // fits.
        val reason = if (session.isEmpty()) "candidates_empty" else "candidate_mismatch"
        AppLog.warn("qr_login.$reason", "SessionBl")
        // Deny failures are only logged; the result is ACCOUNT_UNAVAILABLE whether or not the deny
        // succeeds.
        try {
            val denyResult = process.request(auto, SessionApiLambda(process, payload, null, 12)) as ApiResult
            if (denyResult.errno != 0 || (denyResult.data as QrDenyResponse?)?.status != "denied") {
                AppLog.warn("qr_login.deny_failed errno=" + denyResult.errno, "SessionBl")
            }
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            AppLog.warn("qr_login.deny_failed transport", "SessionBl")
        }
        return QrLoginFailure(QrLoginError.ACCOUNT_UNAVAILABLE)
    }

    private suspend fun runSpeechVoices(): Any? {
        val player = Sdk.current().voiceRepository
        // The ref is read when the task runs, not when it is built, so a later assignment to it is
        // picked up.
        val resolvedDefaultLanguage = (capturedC as Ref.ObjectRef<List<Any?>>).element
        return player.mergeVoices(
            resolvedDefaultLanguage,
            capturedD as List<Any?>,
            capturedE as List<Any?>,
        )
    }

    private suspend fun runSpeechVoicesAlt(): Any? {
        val player = Sdk.current().voiceRepository
        return player.mergeVoices(
            capturedC as ArrayList<Any?>,
            capturedD as List<Any?>,
            capturedE as List<Any?>,
        )
    }


    private suspend fun runRedeemInvoke(): Any? {
        val redeemOption = capturedC as suspend (RedeemCode, RedeemRequest) -> Any?
        return redeemOption.invoke(capturedD as RedeemCode, capturedE as RedeemRequest)
    }

    private suspend fun runRedeemResult(): Any? {
        val app = (capturedC as RedeemController).executor
        val extra = (capturedD as RedeemCode).code
        return app.run(capturedE as RedeemRequest, DrmTaskLambda(extra, 4, null))
    }

    private suspend fun runBraintreeCheckout(): Any? {
        val client = capturedC as r
        val vaulting = client.c as HttpClient
        val request = HttpRequestBuilder()
        request.url { takeFrom((client.b as ApiConfig).baseUrl() + "/v1/payment/braintree/checkout") }
        request.contentType(ContentType.Application.Json)
        request.setBody(BraintreeCheckoutBody(capturedD as String, capturedE as String))
        request.method = HttpMethod.Post
        // The raw response is returned without a status check.
        return HttpStatement(request, vaulting).execute()
    }

    private suspend fun runDistributionChannel(): Any? {
        val client = capturedC as r
        val vaulting = client.c as HttpClient
        val request = HttpRequestBuilder()
        val setupToken = capturedD as String
        val channel = capturedE as DistributionChannel
        // setupToken is joined to the base URL with a single slash, so base ".../api" and token
        // "abc" give ".../api/abc".
        val url = (client.b as ApiConfig).baseUrl() + "/" + setupToken
        request.url { takeFrom(url) }
        // The channel value is sent as a query parameter on the GET.
        request.parameter("distributionChannel", channel.value)
        request.method = HttpMethod.Get
        return HttpStatement(request, vaulting).execute()
    }

    private suspend fun runSyncProgress(): Any? {
        val client = capturedC as r
        val vaulting = client.c as HttpClient
        val request = HttpRequestBuilder()
        val targetHead = capturedD as String
        val entityInfo = capturedE as HashMap<*, *>
        val postJson = QueryUrlBlock(client, targetHead, entityInfo, request, 1)
        val requestHeaders = request.url
        postJson.invoke(requestHeaders, requestHeaders)
        request.method = HttpMethod.Get
        return HttpStatement(request, vaulting).execute()
    }

    private suspend fun runSyncProgressReport(): Any? {
        val client = capturedC as r
        val vaulting = client.c as HttpClient
        val request = HttpRequestBuilder()
        request.url { takeFrom((client.b as ApiConfig).baseUrl() + "/v2/sync/progress/report") }
        request.contentType(ContentType.Application.Json)
        val body = ParametersBuilder(2).also { bodyBuilder ->
            bodyBuilder.append("batchData", capturedD as String)
        }.build()
        request.setBody(FormDataContent(body))
        request.method = HttpMethod.Post
        val bodyBytes: HttpResponse = HttpStatement(request, vaulting).execute()
        (capturedE as Ref.ObjectRef<String?>).element = bodyBytes.call.response.headers["X-WS-TraceId"]
        // The raw response is returned, so status handling is left to the caller.
        return bodyBytes
    }
}
