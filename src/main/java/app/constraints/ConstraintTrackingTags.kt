/*
 * Exposes one shared log tag built with WorkManager's Logger prefix helper.
 */
package app.constraints

import androidx.work.Logger

object ConstraintTrackingTags {
    val TAG: String = Logger.tagWithPrefix("ConstraintTrkngWrkr")
}
