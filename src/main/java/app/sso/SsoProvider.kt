/*
 * Implements AuthClient on Android. It decides which OAuth providers to offer from the connection
 * state and Play services availability, clears AndroidKeyStore keys and signs payloads with them
 * using SHA256withECDSA, reads and removes SSO system accounts through AccountManager, and starts
 * cross-app sign requests. Account calls go through the store returned by SsoLog.getStore. Request
 * calls go through a lazily created SsoSessionManager, whose pending map ties each operationId to
 * one OnceResultCallback. Building an instance registers one TopActivityTracker per Application in
 * the process, under SsoLog.lifecycleLock.
 */
package app.sso

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.SystemClock
import android.security.keystore.KeyPermanentlyInvalidatedException
import android.util.Base64
import kotlin.lazy as createSynchronizedLazy
import app.contact.AuthClient
import app.entity.AuthError
import app.entity.AuthErrorReason
import app.entity.AuthErrorSource
import app.entity.EntryGroup
import app.entity.InstallCredentials
import app.entity.KeyPurpose
import app.entity.NativeSsoEntry
import app.entity.OAuthProvider
import app.entity.ProtectedBookAction
import app.entity.SsoApp
import app.login.ServiceAvailability
import app.util9.CftManager
import app.util9.ConnectionState
import app.tts4.TtsConfig
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.GoogleApiAvailabilityLight
import com.pelnetec.talnenia.base.APP
import java.lang.ref.WeakReference
import java.security.KeyStore
import java.security.MessageDigest
import java.security.PrivateKey
import java.security.Signature

/** AuthClient 的 Android 实现：系统账号读写、Keystore 签名与跨 App 请求。 */
class SsoProvider(context: APP) : AuthClient {

    companion object {
        /**
         * Alias through which findRecord and poll reach SsoLog.getStore.
         */
        val companion = SsoLog

        @Volatile
        var instance: AccountVisibilitySync? = null

        /**
         * Held weakly so this reference alone does not keep the AccountVisibilitySync from being
         * collected.
         */
        @Volatile
        var instanceRef: WeakReference<AccountVisibilitySync> = WeakReference(null)

        /** The login entry screen on show (set and cleared by LoginEntryActivity). */
        @Volatile
        var activityRef: WeakReference<android.app.Activity> = WeakReference(null)
    }

    // 对内容做摘要
    private val hasher: (String) -> String = { content ->
        MessageDigest.getInstance("SHA-256").digest(content.toByteArray())
            .joinToString("") { "%02x".format(it) }
    }

    /**
     * The application context is kept so the provider never holds an Activity passed in as
     * context.
     */
    private val appContext: Context = context.applicationContext

    init {
        // 进程内只在当前 Application 上保留一份 Activity 生命周期回调
        synchronized(SsoLog.lifecycleLock) {
            // If the context is not an Application, the cast yields null and nothing is
            // registered.
            val application = appContext.applicationContext as? Application
            if (application != null) {
                val registered = SsoLog.registeredApplication
                // Identity comparison: when the same Application is already registered, nothing is
                // done, so repeated constructions do not stack callbacks.
                if (registered !== application) {
                    val callbacks = SsoLog.activityCallbacks
                    // The tracker is unregistered from the previously registered Application
                    // before the swap, so only one tracker stays live in the process.
                    if (callbacks != null && registered != null) {
                        registered.unregisterActivityLifecycleCallbacks(callbacks)
                    }
                    SsoLog.registeredApplication = application
                    val tracker = TopActivityTracker()
                    application.registerActivityLifecycleCallbacks(tracker)
                    SsoLog.activityCallbacks = tracker
                }
            }
        }
    }

    /**
     * kotlin.lazy defaults to synchronized mode, so concurrent first calls to sendRequest or
     * revoke create a single SsoSessionManager.
     */
    private val lazyProvider = createSynchronizedLazy { SsoSessionManager(appContext, TtsConfig.ENVIRONMENT) }

    /**
     * Google is offered only when CftManager.status is DIRECT and Play services reports 0, the
     * success code. For example, a non-DIRECT status yields an empty list whatever Play services
     * reports.
     */
    override fun listSessions(): List<OAuthProvider> {
        val cftStatus = CftManager.status
        val googleApiAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(appContext, GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE) == 0
        // The CFT check is made first. The chosen ServiceAvailability is only tested for null and
        // is never returned.
        val availability = when {
            cftStatus != ConnectionState.DIRECT -> ServiceAvailability.CFT_NOT_DIRECT
            !googleApiAvailable -> ServiceAvailability.GMS_UNAVAILABLE
            else -> null
        }
        return if (availability != null) emptyList() else listOf(OAuthProvider.Google)
    }

    /**
     * For Sso, any key already stored under keyAlias is deleted. An absent alias also returns
     * null, so a null result means no key remains under that name.
     */
    override fun start(keyAlias: String, purpose: KeyPurpose): AuthError? = when (purpose) {
        KeyPurpose.Sso -> {
            if (keyAlias.isEmpty()) {
                AuthError(AuthErrorSource.Operation, AuthErrorReason.InvalidOperation, message = "密钥名称为空")
            } else {
                try {
                    // AndroidKeyStore must be loaded, with a null parameter, before containsAlias
                    // or deleteEntry can be used.
                    val ks = KeyStore.getInstance("AndroidKeyStore").also { it.load(null) }
                    if (ks.containsAlias(keyAlias)) ks.deleteEntry(keyAlias)
                    null
                } catch (t: Throwable) {
                    // KeyPermanentlyInvalidatedException maps to KeyInvalidated; every other
                    // throwable maps to StorageFailed, with the class name kept as detail.
                    AuthError(
                        AuthErrorSource.KeyStore,
                        if (t is KeyPermanentlyInvalidatedException) AuthErrorReason.KeyInvalidated else AuthErrorReason.StorageFailed,
                        message = t.message.orEmpty(),
                        detail = t::class.java.name,
                        cause = t,
                    )
                }
            }
        }

        KeyPurpose.Unknown -> AuthError(AuthErrorSource.Operation, AuthErrorReason.InvalidOperation, message = "密钥用途无效")
    }

    /**
     * Collects SSO entries from each candidate package's system accounts. Each account type is a
     * package name. The first problem found is kept alongside whatever entries did load, so a
     * result can carry both entries and an error.
     */
    override fun findRecord(product: SsoApp): EntryGroup {
        val store = companion.getStore(appContext)
        val log = store.logger
        val ownApp = product.appId == store.env.getAppId()
        // When the product is this app, only this app's own package is read; otherwise the
        // product's package list for the current environment is used.
        val packages = if (ownApp) listOf(store.appPackageName) else product.androidPackages(store.env.isProdEnv())
        // An Unknown product or an empty package list returns a group with no entries and only the
        // configuration error.
        if (product == SsoApp.Unknown || packages.isEmpty()) return EntryGroup(owner = AuthError(
            AuthErrorSource.Configuration, AuthErrorReason.ConfigurationFailed,
            message = "未配置的 SSO 产品 $product",
        ))
        val entries = mutableListOf<NativeSsoEntry>()
        var firstError: AuthError? = null
        for (sourcePackage in packages) {
            // 低于 API 26 时跳过与本 App 签名不一致的来源包
            if (!ownApp && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                val sameSigner = store.context.packageManager.checkSignatures(
                    store.appPackageName, sourcePackage,
                ) == PackageManager.SIGNATURE_MATCH
                if (!sameSigner) {
                    log(
                        SsoLog.buildStageLog(
                            stage = "account_read", sourceLabel = "target", sourcePackage = sourcePackage,
                            result = "api_below_26_cross_signature",
                        ),
                    )
                    continue
                }
            }
            try {
                val accounts = store.accountManager.getAccountsByType(sourcePackage)
                log(
                    SsoLog.buildStageLog(
                        stage = "account_read",
                        sourceLabel = if (ownApp) "source" else "target",
                        sourcePackage = sourcePackage,
                    ) + " count=${accounts.size}",
                )
                // Several accounts in one source are treated as ambiguous: the source is skipped
                // and reported as CredentialIncomplete.
                if (accounts.size > 1) {
                    if (firstError == null) firstError = SsoLog.createStorageError(
                        AuthErrorReason.CredentialIncomplete,
                        "来源 $sourcePackage 存在多个 SSO 账号",
                    )
                    continue
                }
                // A source with no account is skipped silently.
                val account = accounts.singleOrNull() ?: continue
                val entry = try {
                    store.readAccountCredential(account, product, sourcePackage == store.appPackageName)
                } catch (e: SecurityException) {
                    if (sourcePackage == store.appPackageName) throw e
                    // 跨签名资料不可读时，仅以账号名记录该来源的存在
                    log(
                        SsoLog.buildStageLog(
                            stage = "account_read", sourceLabel = "target", sourcePackage = sourcePackage,
                            result = "presence", error = AuthError(
                                AuthErrorSource.SsoTransport, AuthErrorReason.CallerRejected,
                                message = "跨签名资料不可读",
                                detail = "",
                            ),
                        ),
                    )
                    // A presence-only entry: empty strings, a null field and the account name, so
                    // the source can be shown without its credentials.
                    NativeSsoEntry(
                        product.appId,
                        "",
                        "",
                        null,
                        account.name,
                        sourcePackage = sourcePackage,
                    )
                }
                // A null from readAccountCredential means required fields were missing; that
                // source contributes no entry.
                if (entry == null) {
                    if (firstError == null) firstError = SsoLog.createStorageError(
                        AuthErrorReason.CredentialIncomplete,
                        "来源 $sourcePackage 的 SSO 账号缺少必要字段",
                    )
                } else {
                    entries += entry
                }
            } catch (t: Throwable) {
                if (firstError == null) firstError = SsoLog.createStorageError(
                    AuthErrorReason.StorageFailed, "读取来源 $sourcePackage 的系统账号失败", t,
                )
            }
        }
        return EntryGroup(entries, firstError)
    }

    /**
     * Sends a sign request to the source app's sign activity. The steps run in order: credentials
     * are checked against the entry, the target package is checked against its product, the signer
     * is authorized, an Activity is obtained, and the handle is registered. Each failing step
     * reports once and returns before any request is registered.
     */
    override fun sendRequest(
        operationId: String,
        entry: NativeSsoEntry,
        credentials: InstallCredentials,
        callback: (ProtectedBookAction) -> Unit,
    ) {
        val product = entry.sourcePackage
        val outcome = lazyProvider.value
        // Used only for the credential mismatch, which is reported straight to the callback before
        // startedAt exists, bypassing finishFailure.
        val result = { error: AuthError -> callback(ProtectedBookAction(null, error)) }
        // Both the credentialId and the source package must match the selected entry.
        if (credentials.credentialId != entry.credentialId || credentials.sourcePackage != product) {
            result(AuthError(
                AuthErrorSource.Operation, AuthErrorReason.InvalidOperation,
                message = "请求凭据与选中来源不一致",
            ))
            return
        }
        val app = SsoApp.findAppByAppId(entry.sourceAppId)
        val intent = Intent().setComponent(
            ComponentName(product, app.androidSignActivityClass),
        ).putExtra("action", "sign")
            .putExtra("challengeId", credentials.instanceName)
            .putExtra("challenge", credentials.instanceId)
            .putExtra("credentialId", credentials.credentialId)
            .putExtra("targetInstanceHash", credentials.targetInstanceHash)
        val targetApp = SsoApp.findAppByAppId(entry.sourceAppId)
        val target = entry.sourcePackage
        // elapsedRealtime is monotonic, so the elapsed time measured from startedAt is unaffected
        // by wall-clock changes.
        val startedAt = SystemClock.elapsedRealtime()
        val response = SsoSignResultHandler(outcome, entry, operationId, startedAt, callback)
        // Later failures are routed through finishFailure along with operationId, entry and
        // startedAt.
        val failure = { error: AuthError ->
            outcome.finishFailure(operationId, entry, startedAt, error, callback)
        }
        val mainHandler = outcome.mainHandler
        // The target package must be one of the target app's packages for the current environment.
        if (targetApp == SsoApp.Unknown || targetApp.androidPackages(outcome.env.isProdEnv()).none { it == target }) {
            failure(AuthError(AuthErrorSource.Operation, AuthErrorReason.InvalidOperation, message = "来源产品或包名无效"))
            return
        }
        // The trust verdict is logged whether or not it allows the request.
        val verification = outcome.client.authorize(target, true)
        outcome.logSink(
            SsoLog.buildStageLog(
                stage = "source_check",
                sourceLabel = "target",
                sourcePackage = target,
                action = intent.getStringExtra("action").orEmpty(),
                result = if (verification.allowed) verification.trust else "rejected",
                error = verification.error,
                requestId = operationId,
            ) + " trust=${verification.trust}",
        )
        // If the rejection carries no error of its own, a default CallerRejected error is
        // reported.
        if (!verification.allowed) {
            failure(
                verification.error ?: AuthError(
                    AuthErrorSource.SsoTransport, AuthErrorReason.CallerRejected,
                    message = "来源 APK 签名不在白名单",
                    detail = "",
                ),
            )
            return
        }
        // idGenerator supplies the Activity; a null, finishing or destroyed one fails with
        // ActivityUnavailable.
        val activity = outcome.idGenerator()
        if (activity == null || activity.isFinishing || activity.isDestroyed) {
            failure(AuthError(AuthErrorSource.Operation, AuthErrorReason.ActivityUnavailable, message = "没有可发起跨 App 请求的 Activity"))
            return
        }
        // The handle combines the failure path and the result handler for this operation.
        val requestHandle = OnceResultCallback(failure, response)
        // put returns any handle already registered under the same operationId. That handle has
        // its release posted and is completed with AppCancelled, so only the newest request stays
        // pending.
        val superseded = outcome.pending.put(operationId, requestHandle)
        if (superseded != null) {
            mainHandler.post { outcome.releaseRequest(superseded) }
            superseded.complete(AuthError(AuthErrorSource.Operation, AuthErrorReason.AppCancelled, message = "同一操作重新发起请求"))
        }
        // Runnables posted to one Handler run in posting order, so any release posted above runs
        // before this launch.
        mainHandler.post {
            outcome.launch(operationId, requestHandle, activity, target, intent)
        }
    }

    /**
     * Does nothing for an unknown operationId. Otherwise the handle is removed, its release is
     * posted to the main handler, and it is completed with AppCancelled.
     */
    override fun revoke(operationId: String) {
        val outcome = lazyProvider.value
        val cancelled = outcome.pending.remove(operationId) ?: return
        outcome.mainHandler.post {
            outcome.releaseRequest(cancelled)
        }
        cancelled.complete(
            AuthError(AuthErrorSource.Operation, AuthErrorReason.AppCancelled, message = "操作已取消"),
        )
    }

    /**
     * Removes this app's SSO system account when its stored credentialId matches the expected
     * entry. It returns null when nothing needed removing or removal succeeded, and an error
     * otherwise.
     */
    override fun poll(expected: NativeSsoEntry): AuthError? {
        val store = companion.getStore(appContext)
        val written = if (expected.sourceAppId != store.env.getAppId()) {
            AuthError(AuthErrorSource.Operation, AuthErrorReason.InvalidOperation, message = "只能写入本 App 的 SSO 条目")
        } else if (expected.userId.isEmpty() || expected.credentialId.isEmpty()) {
            AuthError(AuthErrorSource.Operation, AuthErrorReason.InvalidOperation, message = "条目缺少 userId 或 credentialId")
        } else {
            null
        }
        if (written != null) return written
        return try {
            val manager = store.accountManager
            val sourcePackage = store.appPackageName
            // singleOrNull gives null for zero accounts or for several, and in both cases nothing
            // is removed and null is returned.
            val account = manager.getAccountsByType(sourcePackage).singleOrNull()
            // A credentialId that differs leaves the account in place and also returns null.
            if (account != null && manager.getUserData(account, "credentialId") == expected.credentialId) {
                val removed = manager.removeAccountExplicitly(account)
                store.logger(
                    SsoLog.buildStageLog(
                        stage = "account_remove", sourceLabel = "source", result = if (removed) "ok" else "failed",
                        credentialId = expected.credentialId,
                    ),
                )
                // A false from removeAccountExplicitly is reported as CredentialIncomplete.
                if (!removed) {
                    return SsoLog.createStorageError(
                        AuthErrorReason.CredentialIncomplete, "removeAccountExplicitly 返回 false",
                    )
                }
            }
            null
        } catch (t: Throwable) {
            SsoLog.createStorageError(AuthErrorReason.StorageFailed, "删除 SSO 系统账号失败", t)
        }
    }

    /**
     * Signs message with the AndroidKeyStore key under keyAlias and reports the outcome through
     * callback on the calling thread. Every branch ends in exactly one callback call.
     */
    override fun upload(
        operationId: String, keyAlias: String, purpose: KeyPurpose,
        message: ByteArray, callback: (ProtectedBookAction) -> Unit,
    ) {
        // The message is copied, so later changes to the caller's array cannot alter the bytes
        // being signed.
        val payload = message.copyOf()
        val result: ProtectedBookAction = when (purpose) {
            KeyPurpose.Sso -> {
                // This yields either a SignatureHolder ready to sign or an AuthResultHolder
                // carrying the error.
                val signatureResult = if (keyAlias.isEmpty()) {
                    AuthResultHolder(AuthError(
                        AuthErrorSource.Operation, AuthErrorReason.InvalidOperation, message = "密钥名称为空",
                    ))
                } else {
                    try {
                        val ks = KeyStore.getInstance("AndroidKeyStore").also { it.load(null) }
                        // The key is read with a null password. A missing key or a key that is not
                        // private becomes KeyMissing.
                        val privateKey = ks.getKey(keyAlias, null) as? PrivateKey
                        if (privateKey == null) {
                            AuthResultHolder(AuthError(
                                AuthErrorSource.KeyStore, AuthErrorReason.KeyMissing,
                                message = "Keystore 中不存在密钥 $keyAlias",
                            ))
                        } else {
                            val signature = Signature.getInstance("SHA256withECDSA")
                            signature.initSign(privateKey)
                            SignatureHolder(signature)
                        }
                    } catch (t: Throwable) {
                        AuthResultHolder(AuthError(
                            AuthErrorSource.KeyStore,
                            if (t is KeyPermanentlyInvalidatedException) AuthErrorReason.KeyInvalidated
                            else AuthErrorReason.StorageFailed,
                            message = t.message.orEmpty(), detail = t::class.java.name, cause = t,
                        ))
                    }
                }
                when (signatureResult) {
                    is SignatureHolder -> {
                        val signature = signatureResult.signature
                        try {
                            // Failures here, after a successful initSign, map to
                            // AuthenticationFailed unless the key was invalidated.
                            signature.update(payload)
                            val signatureBytes = signature.sign()
                            if (signatureBytes == null || signatureBytes.isEmpty()) {
                                ProtectedBookAction(null, AuthError(
                                    AuthErrorSource.Operation, AuthErrorReason.ProtocolFailed,
                                    message = "签名结果为空",
                                ))
                            } else {
                                // URL-safe alphabet, no line breaks and no '=' padding. For
                                // example, a 70-byte signature encodes to 94 characters, with '-'
                                // and '_' in place of '+' and '/'.
                                val base64 = Base64.encodeToString(
                                    signatureBytes,
                                    Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING,
                                )
                                ProtectedBookAction(base64, null)
                            }
                        } catch (t: Throwable) {
                            ProtectedBookAction(null, AuthError(
                                AuthErrorSource.KeyStore,
                                if (t is KeyPermanentlyInvalidatedException) AuthErrorReason.KeyInvalidated
                                else AuthErrorReason.AuthenticationFailed,
                                message = t.message.orEmpty(), detail = t::class.java.name, cause = t,
                            ))
                        }
                    }

                    else ->
                        ProtectedBookAction(null, (signatureResult as AuthResultHolder).result)
                }
            }

            KeyPurpose.Unknown -> ProtectedBookAction(null, AuthError(
                AuthErrorSource.Operation, AuthErrorReason.InvalidOperation, message = "密钥用途无效",
            ))
        }
        callback(result)
    }

    /**
     * Returns the SHA-256 digest of the content's UTF-8 bytes as 64 lowercase hex characters.
     * "%02x" keeps leading zeros, so byte 0x0a becomes "0a".
     */
    override fun fetchToken(content: String): String {
        return hasher(content)
    }
}
