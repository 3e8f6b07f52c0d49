/*
 * A restriction exception fixed at the UNEXPECTED stage with the default OTHER link failure, which
 * crashlyticsKeys therefore leaves out. Only the environment and the legacy flag vary.
 */
package com.pelnetec.talnenia.security

import androidx.annotation.Keep
import app.integrity.RuntimeRestrictionEnvironment as RestrictionEnvironment
import app.integrity.RestrictionStage

@Keep
class UnexpectedRestrictedException(
    environment: RestrictionEnvironment,
    legacyInterceptorFailed: Boolean? = null,
) : RuntimeRestrictedException(
    stage = RestrictionStage.UNEXPECTED,
    environment = environment,
    legacyInterceptorFailed = legacyInterceptorFailed,
)
