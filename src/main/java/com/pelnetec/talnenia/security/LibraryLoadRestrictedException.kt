/*
 * A restriction exception fixed at the LIBRARY_LOAD stage, so crashlyticsKeys always includes the
 * given link failure along with the environment and the optional legacy interceptor flag.
 */
package com.pelnetec.talnenia.security

import androidx.annotation.Keep
import app.integrity.LinkFailureKind
import app.integrity.RuntimeRestrictionEnvironment as RestrictionEnvironment
import app.integrity.RestrictionStage

@Keep
class LibraryLoadRestrictedException(
    environment: RestrictionEnvironment,
    linkFailure: LinkFailureKind,
    legacyInterceptorFailed: Boolean? = null,
) : RuntimeRestrictedException(
    stage = RestrictionStage.LIBRARY_LOAD,
    environment = environment,
    linkFailure = linkFailure,
    legacyInterceptorFailed = legacyInterceptorFailed,
)
