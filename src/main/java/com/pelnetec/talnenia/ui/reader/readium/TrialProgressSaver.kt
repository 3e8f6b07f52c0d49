/*
 * Saves the reading position of a trial book to the "trial_progress" shared preferences when
 * invoked. Every entry key starts with a prefix derived from the resource id. Nothing is written
 * when saving is disabled, when pathIndex is negative, or when the feature is not a trial.
 */
package com.pelnetec.talnenia.ui.reader.readium

import app.util7.ResourceIdUtils

class TrialProgressSaver(
    private val enabled: Boolean,
    private val pathIndex: Int,
    private val activity: ReadiumReaderActivity,
    private val wordOffset: Int?,
    private val updateTime: Long,
) : () -> Unit {
    override fun invoke() {
        if (enabled && pathIndex >= 0) {
            val feature = activity.trialFeature()
            // wordOffset must be non-null whenever saving is enabled with a non-negative
            // pathIndex, even if the feature then turns out not to be a trial.
            val offset = wordOffset!!
            if (feature.isTrial) {
                // Progress entries share a key prefix derived from the resource id
                val key = ResourceIdUtils.toStorageKey(feature.resourceId)
                // indexInChapter is always stored as 0. apply writes asynchronously and reports no
                // errors.
                feature.context.getSharedPreferences("trial_progress", 0).edit()
                    .putInt(key + "_pathIndex", pathIndex)
                    .putInt(key + "_indexInChapter", 0)
                    .putInt(key + "_wordOffset", offset)
                    .putLong(key + "_lastUpdateTime", updateTime)
                    .apply()
            }
        }
    }
}
