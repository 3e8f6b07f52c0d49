/*
 * Decides whether a calling package may use single sign-on, first by checking the SsoApp package
 * whitelist for the current environment and then by comparing signing certificate digests.
 * Certificates are read through certProvider only after the package checks pass. Trust is tried in
 * the order self, pinned, injected. Every rejection carries a CallerRejected error and a trust
 * label naming the check that failed.
 */
package app.sso

import android.content.pm.PackageManager
import app.entity.AuthError
import app.entity.AuthErrorReason
import app.entity.AuthErrorSource
import app.entity.SsoApp

/** 来源 APK 包名与签名鉴权器。 */
internal class CallerVerifier(
    private val ownPackage: String,
    private val prodEnv: Boolean,
    private val certProvider: (String) -> Set<String>,
    private val injectedDigests: Set<String> = emptySet(),
) {
    /**
     * 校验来源 APK。
     *
     * 白名单外包名、环境不匹配、签名不可读或签名不在白名单时直接拒绝。
     */
    fun authorize(
        callerPackage: String,
        sourceInstalled: Boolean,
    ): Decision {
        val certProvider = certProvider
        val trustedApp = SsoApp.findAppByPackageName(callerPackage)
        if (callerPackage.isEmpty()) return reject("empty_caller")
        if (trustedApp == SsoApp.Unknown) return reject("unknown_package")
        // A known package that belongs to the other environment's list is rejected before any
        // certificate is read.
        val packageIsCurrentEnvironment = callerPackage in trustedApp.androidPackages(prodEnv)
        if (!packageIsCurrentEnvironment) return reject("environment_mismatch")
        return try {
            val callerDigests = certProvider(callerPackage)
            // The caller counts as self when it shares any digest with this app's own signature,
            // so certProvider is called for both packages.
            val actualOwnDigests = certProvider(ownPackage)
            val pinnedCallerDigests = trustedApp.androidCertSha256(callerPackage)
            val callerIsSelf = matchesDigests(callerDigests, actualOwnDigests, emptySet())
            when {
                callerIsSelf -> Decision(allowed = true, trust = "self")
                matchesDigests(callerDigests, emptySet(), pinnedCallerDigests) ->
                    Decision(allowed = true, trust = "pinned")
                matchesDigests(callerDigests, emptySet(), injectedDigests) ->
                    Decision(allowed = true, trust = "injected")
                else -> reject("digest_mismatch")
            }
        } catch (e: PackageManager.NameNotFoundException) {
            // NameNotFoundException means a looked-up package is unknown to PackageManager. With
            // sourceInstalled true, the result is a SourceNotInstalled error with the default
            // rejected label; otherwise it is a package_missing rejection.
            if (sourceInstalled) {
                Decision(
                    allowed = false,
                    error = AuthError(
                        source = AuthErrorSource.SsoTransport,
                        reason = AuthErrorReason.SourceNotInstalled,
                        message = "来源未安装",
                        detail = "",
                        cause = null,
                    ),
                )
            } else {
                reject("package_missing")
            }
        } catch (e: Exception) {
            // Any other failure while reading digests becomes certificate_unreadable.
            reject("certificate_unreadable")
        }
    }

    /** [authorize] for the calling package of a request; a null caller is the empty name. */
    fun verifyCaller(callerPackage: String?): Decision = authorize(callerPackage ?: "", false)

    private companion object {
        /** A caller matches when one of its signing digests is the own app's or an allowed one (hex, any case). */
        fun matchesDigests(caller: Set<String>, own: Set<String>, allowed: Set<String>): Boolean {
            // Case is ignored on both sides: caller {"ab12"} matches allowed {"AB12"}.
            val trusted = (own + allowed).mapTo(HashSet()) { it.uppercase() }
            return caller.any { it.uppercase() in trusted }
        }

        fun reject(trust: String) = Decision(
            allowed = false,
            trust = trust,
            error = AuthError(
                source = AuthErrorSource.SsoTransport,
                reason = AuthErrorReason.CallerRejected,
                message = "调用方 APK 签名不在白名单",
                detail = "",
                cause = null,
            ),
        )
    }
}
