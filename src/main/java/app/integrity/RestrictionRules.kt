/*
 * Turns raw inputs into typed results: a restriction decision becomes a typed exception or null,
 * an install path becomes an InstallPathKind by its prefix, and a LinkageError becomes a
 * LinkFailureKind by its message.
 */
package app.integrity

import com.pelnetec.talnenia.security.CapabilityRestrictedException
import com.pelnetec.talnenia.security.LibraryLoadRestrictedException
import com.pelnetec.talnenia.security.ObservedRestrictionException
import com.pelnetec.talnenia.security.RuntimeRestrictedException
import com.pelnetec.talnenia.security.UnexpectedRestrictedException

internal fun createRestrictionException(
    decision: RuntimeRestrictionDecision,
    environment: RuntimeRestrictionEnvironment,
    linkFailure: LinkFailureKind,
): RuntimeRestrictedException? {
    val failed = decision.legacyInterceptorFailed
    // Branch order matters: stage NONE wins over observed, and an observed decision yields
    // ObservedRestrictionException whatever its stage; only after that is the stage used to pick
    // the specific exception.
    return when {
        decision.stage == RestrictionStage.NONE -> null
        decision.observed -> ObservedRestrictionException(
            stage = decision.stage,
            environment = environment,
            linkFailure = linkFailure,
            legacyInterceptorFailed = failed,
        )

        decision.stage == RestrictionStage.LIBRARY_LOAD -> LibraryLoadRestrictedException(
            environment = environment,
            linkFailure = linkFailure,
            legacyInterceptorFailed = failed,
        )

        decision.stage == RestrictionStage.UNEXPECTED -> UnexpectedRestrictedException(
            environment = environment,
            legacyInterceptorFailed = failed,
        )

        else -> CapabilityRestrictedException(
            stage = decision.stage,
            environment = environment,
            legacyInterceptorFailed = failed,
        )
    }
}

internal fun classifyInstallPath(path: String?): InstallPathKind {
    // Null, empty and whitespace-only paths all count as UNAVAILABLE.
    val normalized = path?.takeUnless(String::isBlank) ?: return InstallPathKind.UNAVAILABLE
    // The first match wins, so a path under /data/app/ that also contains /com.gbox.android/ is
    // DATA_APP, and GBOX is checked before the app-private and system prefixes.
    return when {
        normalized.startsWith("/data/app/") -> InstallPathKind.DATA_APP
        normalized.startsWith("/mnt/expand/") -> InstallPathKind.ADOPTED_STORAGE
        normalized.startsWith("/mnt/asec/") -> InstallPathKind.ASEC
        normalized.contains("/com.gbox.android/") -> InstallPathKind.GBOX
        normalized.startsWith("/data/user/") || normalized.startsWith("/data/data/") -> InstallPathKind.APP_PRIVATE
        systemPathPrefixes.any(normalized::startsWith) -> InstallPathKind.SYSTEM
        else -> InstallPathKind.OTHER
    }
}

internal val systemPathPrefixes = listOf(
    "/system/",
    "/system_ext/",
    "/product/",
    "/vendor/",
    "/odm/",
    "/oem/",
)

internal fun classifyLinkageError(error: LinkageError): LinkFailureKind {
    var throwable: Throwable? = error
    // Walks at most eight links of the cause chain and classifies by the first
    // UnsatisfiedLinkError found; a chain that ends without one, or is longer than eight, gives
    // OTHER.
    repeat(8) {
        val current = throwable ?: return LinkFailureKind.OTHER
        if (current is UnsatisfiedLinkError) {
            val message = current.message.orEmpty()
            return when {
                message.startsWith("JNI_ERR returned from JNI_OnLoad") -> LinkFailureKind.JNI_ONLOAD_REJECTED
                message.startsWith("dlopen failed") -> LinkFailureKind.DLOPEN_FAILED
                else -> LinkFailureKind.OTHER
            }
        }
        throwable = current.cause
    }
    return LinkFailureKind.OTHER
}
