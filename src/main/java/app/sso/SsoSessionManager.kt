package app.sso

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import collections.CollectionUtils
import app.constants.AppEnvironment
import app.entity.AuthError
import app.logging.EventLogger
import java.util.concurrent.ConcurrentHashMap

class SsoSessionManager(
    context: Context,
    private val env: AppEnvironment,
) {
    private val idGenerator: () -> String = { java.util.UUID.randomUUID().toString() }
    private val client: SsoClient = com.bumptech.glide.c_2.n(context, env.isProdEnv())
    private val logSink: (String) -> Unit = { key ->
        EventLogger.logImportant(key, "SsoSourceRelay")
    }
    private val mainHandler = Handler(Looper.getMainLooper())
    private val pending = ConcurrentHashMap<String, OnceResultCallback>()

    /** Stops the pending timeout and releases the result launcher of [entry]. */
    fun clearCallbacks(entry: OnceResultCallback) {
        val timeout = entry.timeout
        if (timeout != null) {
            // removeCallbacks only cancels runnables posted to this same main-thread handler.
            mainHandler.removeCallbacks(timeout)
        }
        // Nulling the fields makes a repeated call a no-op for this entry.
        entry.timeout = null
        val launcher = entry.launcher
        launcher?.unregister()
        entry.launcher = null
    }

    /** Completes the request only if [entry] is still registered under [requestId]. */
    fun finish(requestId: String, entry: OnceResultCallback, error: AuthError?) {
        // The two-argument remove is atomic and succeeds only for this exact entry, so a racing
        // timeout and result deliver once; a newer entry under the same id is left untouched.
        if (pending.remove(requestId, entry)) {
            clearCallbacks(entry)
            entry.deliver(error)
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
        // startTime must come from SystemClock.elapsedRealtime, otherwise the duration is
        // meaningless; a null resultCode is logged as "-".
        val line = SsoLogFormatter.format(
            action,
            "target",
            sourcePackage,
            action,
            if (error == null) "ok" else "failed",
            error,
            requestId,
            SystemClock.elapsedRealtime() - startTime,
        ) + " resultCode=" + (resultCode ?: "-")
        logSink(line)
    }

    companion object {
        init {
            CollectionUtils.of(
                arrayOf("userId", "credentialId", "displayName", "avatarUrl", "accountType", "account", "countryCode"),
            )
        }
    }
}
