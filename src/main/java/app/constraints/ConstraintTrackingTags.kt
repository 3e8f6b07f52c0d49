package app.constraints

import app.work.model.AppDatabaseHolder

object ConstraintTrackingTags {
    /**
     * Computed once, on first access to the object, from the shared prefix.
     */
    val TAG: String = AppDatabaseHolder.tagWithPrefix("ConstraintTrkngWrkr")
}
