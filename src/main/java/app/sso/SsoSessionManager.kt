/*
 * Tracks in-flight single sign-on requests in `pending`, keyed by request id, and launches each
 * one through LaunchTask. A request finishes through completeRequest, which removes the entry only
 * if it is still the one mapped to that id, cancels its timeout and launcher, and then completes
 * it. This lets competing paths such as a timeout and a result race safely, with only one of them
 * completing the request. Results and early failures are formatted into stage log lines and
 * written to the "SsoSourceRelay" log.
 */
package app.sso

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import collections.CollectionUtils
import com.pelnetec.talnenia.constants.AppEnvironment
import androidx.activity.ComponentActivity
import android.content.Intent
import android.content.pm.PackageManager
import app.entity.AuthError
import app.entity.NativeSsoEntry
import app.entity.ProtectedBookAction
import app.signing.signingDigests
import app.logging.EventLogger
import java.util.concurrent.ConcurrentHashMap

class SsoSessionManager(
    context: Context,
    val env: AppEnvironment,
) {
    /** The activity a request is launched from: the top one that [TopActivityTracker] holds. */
    val idGenerator: () -> ComponentActivity? = { (SsoLog.activityCallbacks as? TopActivityTracker)?.top }
    /**
     * The verifier gets this app's package name, the production flag and a lookup that returns the
     * signing-certificate digests of any package. Both signing flags are requested together. An
     * unknown package makes getPackageInfo throw NameNotFoundException.
     */
    internal val client = CallerVerifier(context.packageName, env.isProdEnv(), { pkg ->
        @Suppress("DEPRECATION")
        context.packageManager.getPackageInfo(pkg, PackageManager.GET_SIGNING_CERTIFICATES or PackageManager.GET_SIGNATURES).signingDigests()
    })
    val logSink: (String) -> Unit = { key ->
        EventLogger.logImportant(key, "SsoSourceRelay")
    }
    val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Because this is a concurrent map, completion from different threads goes through the atomic
     * two-argument remove in completeRequest.
     */
    val pending = ConcurrentHashMap<String, OnceResultCallback>()

    /** Stops the pending timeout and releases the result launcher of [entry]. */
    fun releaseRequest(entry: OnceResultCallback) {
        val timeout = entry.timeout
        if (timeout != null) {
            // The removal only works on runnables posted to mainHandler.
            mainHandler.removeCallbacks(timeout)
        }
        entry.timeout = null
        val launcher = entry.launcher
        launcher?.unregister()
        // All three fields are cleared, so calling this again on the same entry does nothing.
        entry.launcher = null
    }

    /** Completes the request only if [entry] is still registered under [requestId]. */
    fun completeRequest(requestId: String, entry: OnceResultCallback, error: AuthError?) {
        // The remove succeeds only if requestId still maps to this exact entry. If the id was
        // removed, or reused by another entry, a stale callback completes nothing.
        if (pending.remove(requestId, entry)) {
            // Releasing happens before completing, so the timeout is cancelled and the launcher
            // unregistered before the caller sees the result.
            releaseRequest(entry)
            entry.complete(error)
        }
    }

    fun logResult(
        action: String,
        sourcePackage: String,
        requestId: String,
        startTime: Long,
        error: AuthError?,
        resultCode: Int?,
    ) {
        // The elapsed time subtracts startTime from SystemClock.elapsedRealtime(), so callers must
        // take startTime from the same clock. For example, a start of 1000 and a current time of
        // 1250 log 250.
        val line = SsoLog.buildStageLog(
            action,
            "target",
            sourcePackage,
            action,
            if (error == null) "ok" else "failed",
            error,
            requestId,
            SystemClock.elapsedRealtime() - startTime,
        ) + " resultCode=" + (resultCode ?: "-")
        // A null resultCode is printed as "-".
        logSink(line)
    }

    /** Ends a sign request that failed before the source answered: logged like a result, then reported. */
    fun finishFailure(requestId: String, entry: NativeSsoEntry, startTime: Long, error: AuthError, callback: (ProtectedBookAction) -> Unit) {
        // No resultCode exists here, so the log line shows "-". The callback then receives an
        // action that carries only the error.
        logResult("sign", entry.sourcePackage, requestId, startTime, error, null)
        callback(ProtectedBookAction(authError = error))
    }

    /**
     * Returns whatever LaunchTask.run() returns.
     */
    fun launch(requestKey: String, request: OnceResultCallback, activity: ComponentActivity, targetPackage: String, intent: Intent) =
        LaunchTask(this, requestKey, request, activity, targetPackage, intent).run()

    companion object {
        init {
            CollectionUtils.of(
                arrayOf("userId", "credentialId", "displayName", "avatarUrl", "accountType", "account", "countryCode"),
            )
        }
    }
}
