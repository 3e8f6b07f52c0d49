/*
 * A restriction exception whose stage the caller chooses. It passes no link failure, so the value
 * stays OTHER, and crashlyticsKeys shows it only at LIBRARY_LOAD.
 */
package com.pelnetec.talnenia.security

import androidx.annotation.Keep
import app.integrity.RuntimeRestrictionEnvironment as RestrictionEnvironment
import app.integrity.RestrictionStage

@Keep
class CapabilityRestrictedException(
    stage: RestrictionStage,
    environment: RestrictionEnvironment,
    legacyInterceptorFailed: Boolean? = null,
) : RuntimeRestrictedException(
    stage = stage,
    environment = environment,
    legacyInterceptorFailed = legacyInterceptorFailed,
)
