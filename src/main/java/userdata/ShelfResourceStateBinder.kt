/*
 * Holds one shelf resource state and, when invoked with a prepared statement, binds its eleven
 * values to parameters 1 to 11 in column order. Strings go through bindString, and every numeric
 * field through bindLong.
 */
package userdata

import db.SqlStatement

/**
 * Binds one ShelfResourceState row, in column order: resourceId, ownershipType, trialPercent,
 * resourceTrialEnabled, canDownload, trialUnavailableReason, allowTTS, trialToc, status,
 * lastUpdateTime, allowTranslation.
 */
class ShelfResourceStateBinder(
    private val resourceId: String,
    private val ownershipType: String,
    private val trialPercent: Int,
    private val resourceTrialEnabled: Int,
    private val canDownload: Int,
    private val trialUnavailableReason: String,
    private val allowTts: Int,
    private val trialToc: String,
    private val status: Int,
    private val lastUpdateTime: Long,
    private val allowTranslation: Int
) : (SqlStatement) -> Unit {
    /**
     * Parameter indexes follow the column list in the class comment. Adding or moving a column
     * means renumbering every later bind.
     */
    override fun invoke(statement: SqlStatement) {
        statement.bindString(1, resourceId)
        statement.bindString(2, ownershipType)
        // The Int fields (trialPercent, the flags, status and allowTranslation) are widened to
        // Long for bindLong. Only lastUpdateTime is already Long.
        statement.bindLong(3, trialPercent.toLong())
        statement.bindLong(4, resourceTrialEnabled.toLong())
        statement.bindLong(5, canDownload.toLong())
        statement.bindString(6, trialUnavailableReason)
        statement.bindLong(7, allowTts.toLong())
        statement.bindString(8, trialToc)
        statement.bindLong(9, status.toLong())
        statement.bindLong(10, lastUpdateTime)
        statement.bindLong(11, allowTranslation.toLong())
    }
}
