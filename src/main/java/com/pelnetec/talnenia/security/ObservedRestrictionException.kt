/*
 * A restriction exception where the caller sets both the stage and the link failure. The link
 * failure reaches crashlyticsKeys only when the stage is LIBRARY_LOAD, and the message never shows
 * it.
 */
package com.pelnetec.talnenia.security

import androidx.annotation.Keep
import app.integrity.LinkFailureKind
import app.integrity.RuntimeRestrictionEnvironment as RestrictionEnvironment
import app.integrity.RestrictionStage

@Keep
class ObservedRestrictionException(
    stage: RestrictionStage,
    environment: RestrictionEnvironment,
    linkFailure: LinkFailureKind,
    legacyInterceptorFailed: Boolean? = null,
) : RuntimeRestrictedException(
    stage = stage,
    environment = environment,
    linkFailure = linkFailure,
    legacyInterceptorFailed = legacyInterceptorFailed,
)
