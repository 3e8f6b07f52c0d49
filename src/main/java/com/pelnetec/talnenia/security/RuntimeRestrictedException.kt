/*
 * Sealed base for the restriction exceptions. The constructor writes the stage and install
 * environment into the message, and crashlyticsKeys gives the same facts as string pairs for crash
 * reports.
 */
package com.pelnetec.talnenia.security

import androidx.annotation.Keep
import app.integrity.LinkFailureKind
import app.integrity.RuntimeRestrictionEnvironment as RestrictionEnvironment
import app.integrity.RestrictionStage

@Keep
sealed class RuntimeRestrictedException(
    val stage: RestrictionStage,
    val environment: RestrictionEnvironment,
    val linkFailure: LinkFailureKind = LinkFailureKind.OTHER,
    val legacyInterceptorFailed: Boolean? = null,
) : RuntimeException(
    buildString {
        append("stage=")
        append(stage.name)
        append(' ')
        append("signer=")
        append(environment.signer.name)
        append(" source=")
        append(environment.installSource.name)
        append(" installer=")
        append(environment.sanitizedInstaller())
        append(" splits=")
        /**
         * A negative split count prints as 0, so -1 gives "splits=0".
         */
        append(environment.splitCount.coerceAtLeast(0))
        append(" package=")
        append(if (environment.packageMatches) "match" else "mismatch")
    }
) {
    fun crashlyticsKeys(): Map<String, String> = buildMap {
        put("runtime_restriction_stage", stage.name)
        put("runtime_restriction_signer", environment.signer.name)
        put("runtime_restriction_installer", environment.sanitizedInstaller())
        put("runtime_restriction_install_source", environment.installSource.name)
        put("runtime_restriction_split_count", environment.splitCount.coerceAtLeast(0).toString())
        put("runtime_restriction_package_matches", environment.packageMatches.toString())
        // The legacy interceptor key is added only when the flag is known, and is left out when it
        // is null.
        legacyInterceptorFailed?.let {
            put("runtime_restriction_legacy_interceptor_failed", it.toString())
        }
        // The link failure is reported only for the LIBRARY_LOAD stage and is left out at every
        // other stage.
        if (stage == RestrictionStage.LIBRARY_LOAD) {
            put("runtime_restriction_link_failure", linkFailure.name)
        }
    }
}
