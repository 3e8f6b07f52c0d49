package app.adapters

import app.library.BookProgress
import app.library.Bookmark
import app.library.ProtectedSummaries
import app.library.ShelfResourceState
import user.stats.LoginHistory

/**
 * Builds the row model selected by [kind] from eleven column values.
 */
class RowMapper11(
    val kind: Int,
) : (Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?) -> Any? {
    /**
     * Parameter names do not follow position: arg7 is the seventh, rhs the eighth, and p7, p8, p9
     * are the ninth to eleventh. Each model field is bound by position.
     */
    override fun invoke(
        p1: Any?,
        p2: Any?,
        p3: Any?,
        p4: Any?,
        p5: Any?,
        p6: Any?,
        arg7: Any?,
        rhs: Any?,
        p7: Any?,
        p8: Any?,
        p9: Any?,
    ): Any? {
        // Any kind not matched below builds a Bookmark, the same as kinds 2 and 7.
        when (kind) {
            0 -> {
                // Kinds 0 and 1 build identical LoginHistory rows. Only userId, displayName and
                // countryCode must be non-null.
                return LoginHistory(
                    userId = p1 as String,
                    numericId = p2 as Long?,
                    account = p3 as String?,
                    displayName = p4 as String,
                    countryCode = p5 as String,
                    avatarPath = p6 as String?,
                    lastLoginTime = arg7 as Long?,
                    lastLogin = rhs as Long?,
                    lastLoginMethod = p7 as String?,
                    firstLoginMethod = p8 as String?,
                    lastActiveTime = p9 as Long?
                )
            }
            1 -> {
                return LoginHistory(
                    userId = p1 as String,
                    numericId = p2 as Long?,
                    account = p3 as String?,
                    displayName = p4 as String,
                    countryCode = p5 as String,
                    avatarPath = p6 as String?,
                    lastLoginTime = arg7 as Long?,
                    lastLogin = rhs as Long?,
                    lastLoginMethod = p7 as String?,
                    firstLoginMethod = p8 as String?,
                    lastActiveTime = p9 as Long?
                )
            }
            2 -> {
                // The casts require boxed Int and Long values of the exact type. A null or a Long
                // passed where an Int is expected throws.
                return Bookmark(
                    epubBookId = p1 as String,
                    bookId = p2 as String,
                    tocTitle = p3 as String?,
                    summary = p4 as String?,
                    filePosition = p5 as Int,
                    pagePath = p6 as String,
                    firstWordOffset = arg7 as Int,
                    extraInt = rhs as Int,
                    fontSize = p7 as Int,
                    createTime = p8 as Long,
                    lastUpdateTime = p9 as Long
                )
            }
            3 -> {
                return BookProgress(
                    bookId = p1 as String,
                    bookTypeId = p2 as String,
                    pagePath = p3 as String,
                    firstWordOffset = p4 as Int,
                    progress = p5 as Int,
                    summaryData = p6 as String?,
                    uploadStatus = arg7 as Int,
                    extraInt = rhs as Int,
                    lastUpdateTime = p7 as Long,
                    localRevision = p8 as Long,
                    extraLong = p9 as Long
                )
            }
            4 -> {
                // Unlike BookProgress, summaryData must be non-null here, so a null summary
                // throws.
                return ProtectedSummaries(
                    bookId = p1 as String,
                    bookTypeId = p2 as String,
                    pagePath = p3 as String,
                    firstWordOffset = p4 as Int,
                    progress = p5 as Int,
                    summaryData = p6 as String,
                    uploadStatus = arg7 as Int,
                    extraInt = rhs as Int,
                    lastUpdateTime = p7 as Long,
                    localRevision = p8 as Long,
                    extraLong = p9 as Long
                )
            }
            5 -> {
                // Flags such as canDownload and allowTTS arrive as Int, not Boolean, and every
                // field must be non-null.
                return ShelfResourceState(
                    resourceId = p1 as String,
                    ownershipType = p2 as String,
                    trialPercent = p3 as Int,
                    resourceTrialEnabled = p4 as Int,
                    canDownload = p5 as Int,
                    trialUnavailableReason = p6 as String,
                    allowTTS = arg7 as Int,
                    trialToc = rhs as String,
                    updateVersion = p7 as Int,
                    lastUpdateTime = p8 as Long,
                    allowTranslation = p9 as Int
                )
            }
            6 -> {
                // Kind 6 builds the same BookProgress as kind 3.
                return BookProgress(
                    bookId = p1 as String,
                    bookTypeId = p2 as String,
                    pagePath = p3 as String,
                    firstWordOffset = p4 as Int,
                    progress = p5 as Int,
                    summaryData = p6 as String?,
                    uploadStatus = arg7 as Int,
                    extraInt = rhs as Int,
                    lastUpdateTime = p7 as Long,
                    localRevision = p8 as Long,
                    extraLong = p9 as Long
                )
            }
            7 -> {
                return Bookmark(
                    epubBookId = p1 as String,
                    bookId = p2 as String,
                    tocTitle = p3 as String?,
                    summary = p4 as String?,
                    filePosition = p5 as Int,
                    pagePath = p6 as String,
                    firstWordOffset = arg7 as Int,
                    extraInt = rhs as Int,
                    fontSize = p7 as Int,
                    createTime = p8 as Long,
                    lastUpdateTime = p9 as Long
                )
            }
        }
        return Bookmark(
            epubBookId = p1 as String,
            bookId = p2 as String,
            tocTitle = p3 as String?,
            summary = p4 as String?,
            filePosition = p5 as Int,
            pagePath = p6 as String,
            firstWordOffset = arg7 as Int,
            extraInt = rhs as Int,
            fontSize = p7 as Int,
            createTime = p8 as Long,
            lastUpdateTime = p9 as Long
        )
    }
}
