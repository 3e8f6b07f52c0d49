/*
 * When the activity is created, it builds a credential service for cross-app SSO sign-in and runs
 * it in the activity's lifecycle scope. A caller verifier checks each calling package against its
 * signing digests and whether the environment is production. The readiness check below supplies
 * the error that is reported back to the caller. Record ids and origin packages pass through
 * unchanged, and the user id comes from the current session.
 */
package com.pelnetec.talnenia.auth.sso

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import app.dispatchers.AppDispatchers
import app.tts4.TtsConfig.ENVIRONMENT
import app.tts4.SdkInitializer
import app.entity.AuthError
import app.entity.AuthErrorReason
import app.entity.AuthErrorSource
import android.content.pm.PackageManager
import app.signing.signingDigests
import app.sso.CallerVerifier
import com.pelnetec.talnenia.base.APP
import credential2.CredentialService
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch
import app.integrity.AppStartupState

/**
 * Activity endpoint for cross-app SSO sign-in.
 */
class SsoSignActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Signing digests are read with both the current and the deprecated signature flags.
        // getPackageInfo throws NameNotFoundException for a package that is not installed.
        val verifier = CallerVerifier(packageName, ENVIRONMENT.isProdEnv(), { pkg ->
            @Suppress("DEPRECATION")
            packageManager.getPackageInfo(pkg, PackageManager.GET_SIGNING_CERTIFICATES or PackageManager.GET_SIGNATURES).signingDigests()
        })

        val verifyCaller = verifier::verifyCaller

        val credentialService = CredentialService(
            verifyCaller = verifyCaller,
            ensureReady = ::ensureReady,
            mediaRecordIdToUserIdMapper = { id -> id },
            userIdResolver = { service -> service.getCurrentSession()?.userId },
            cleanupDatabase = { service -> service.cleanupDatabase() },
            packageName = packageName,
            originPackageNameResolver = { caller -> caller },
        )

        // Because it runs in lifecycleScope, handling is cancelled when the activity is destroyed.
        lifecycleScope.launch(AppDispatchers.launchContext) {
            credentialService.handle(this@SsoSignActivity)
        }
    }

    // Reports why cross-app sign-in cannot proceed.
    private suspend fun ensureReady(): AuthError? {
        if (!AppStartupState.isRuntimeRestricted()) {
            // Every path returns a non-null AuthError: NotSupported once the SDK is ready,
            // NotReady on any failure, and RuntimeRestricted otherwise.
            return try {
                val sdk = try {
                    SdkInitializer.requireSdk()
                } catch (e: UninitializedPropertyAccessException) {
                    // Initialise the SDK on demand when it has not been set up yet.
                    val app = application as? APP
                        ?: return AuthError(AuthErrorSource.Operation, AuthErrorReason.NotReady, message = "应用尚未就绪")
                    SdkInitializer.initialize(app)
                    // The SDK is read again after initialize, so a failed setup throws into the
                    // outer catch and becomes NotReady.
                    SdkInitializer.requireSdk()
                }
                sdk.config.ensureReady()
                AuthError(AuthErrorSource.Operation, AuthErrorReason.NotSupported, message = "跨 App 快速登录尚未启用")
            } catch (e: CancellationException) {
                // Cancellation is rethrown so that the Exception catch below does not swallow
                // coroutine cancellation.
                throw e
            } catch (e: Exception) {
                AuthError(AuthErrorSource.Operation, AuthErrorReason.NotReady, message = "SDK 尚未就绪")
            }
        } else {
            return AuthError(AuthErrorSource.Operation, AuthErrorReason.RuntimeRestricted, message = "运行环境受限")
        }
    }
}
