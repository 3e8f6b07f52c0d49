/*
 * Keeps at most one reading session in memory and mirrors it as JSON in shared preferences, so it
 * can be reported to analytics as a completed reading session. startSession ends any open session
 * before creating a new one and stores it. endSession clears the stored copy and reports the
 * session if it counts as valid reading. recoverSavedSession handles a copy left behind when
 * endSession never ran, reporting it only after five minutes. reportBookOpen and
 * buildAnalyticsParams read the current session to build parameter arrays for other events.
 */
package com.pelnetec.talnenia.ui.read

import android.content.Context
import com.pelnetec.talnenia.base.APP
import com.pelnetec.talnenia.ui.reader.readium.ReadiumReaderActivity
import jsonconvert.ClassConverter
import jsonerrors.InvalidJsonException
import app.util9.BookPaths
import tracking.Analytics
import java.util.Locale
import java.util.UUID

object ReadingSessionTracker {

    var currentSession: ReadingSessionData? = null

    /**
     * Returns null when there is no session. A given id is trimmed and used unless it is blank;
     * for example, " " falls back to the session's id, while " b1 " becomes "b1".
     */
    fun buildAnalyticsParams(explicitResourceId: String?): Array<String>? {
        val session = currentSession ?: return null
        val resourceId =
            explicitResourceId?.trim().takeUnless { it.isNullOrBlank() }
                ?: session.analyticsResourceId()

        return BookPaths.buildReadingParams(
            resourceId = resourceId,
            sessionId = session.analyticsSessionId(),
            ownershipType = session.analyticsOwnershipType()
        )
    }

    fun recoverSavedSession(context: APP) {
        val prefs = context.getSharedPreferences("reading_session_prefs", Context.MODE_PRIVATE)
        val json = prefs.getString("current_reading_session", null) ?: return
        // Unreadable or null JSON drops the stored entry and reports nothing.
        val parsed = try {
            ClassConverter.instance().fromJson(ReadingSessionData::class.java, json)
                ?: throw InvalidJsonException("JSON 必须包含非空对象")
        } catch (e: Exception) {
            clearSavedSession(context)
            return
        }

        // A stored session that already has an end time is not reported from here.
        if (parsed.endTime != null) {
            return
        }

        val endTime = System.currentTimeMillis()
        val duration = endTime - parsed.startTime
        // 未正常结束的会话至少持续 5 分钟才补报
        if (duration >= 300_000L) {
            parsed.endTime = endTime
            parsed.completed = true
            trackSessionComplete(parsed)
        }
        clearSavedSession(context)
    }

    fun startSession(
        activity: ReadiumReaderActivity,
        resourceId: String,
        ownershipType: String?,
        startedAt: Long,
    ) {
        // An open session is ended, and possibly reported, before a new one begins, so there is
        // never more than one.
        if (currentSession != null) {
            endSession(activity)
        }

        val normalizedResourceId = resourceId.trim()
        // A blank id leaves no current session, because the previous one has already been ended.
        if (normalizedResourceId.isEmpty()) {
            return
        }

        val startTime = System.currentTimeMillis()
        val sessionId = UUID.randomUUID().toString()
        // Only "trial" in any letter case and spacing stays trial; null, blank or any other value
        // becomes "purchased". For example, " Trial " gives trial and "rental" gives purchased.
        val normalizedOwnershipType = ownershipType?.trim().orEmpty().lowercase(Locale.ROOT)
        // openRequestedAtMs takes the caller's startedAt when it is positive and otherwise the
        // session start, so time to first visible is measured from the open request.
        currentSession = ReadingSessionData(
            sessionId = sessionId,
            resourceId = normalizedResourceId,
            startTime = startTime,
            ownershipType = if (normalizedOwnershipType != "trial") "purchased" else "trial",
            openRequestedAtMs = startedAt.takeIf { it > 0L } ?: startTime,
        )
        // apply writes asynchronously; the stored copy lets recoverSavedSession find this session
        // if the process dies before endSession runs.
        activity.getSharedPreferences("reading_session_prefs", Context.MODE_PRIVATE)
            .edit()
            .putString(
                "current_reading_session",
                ClassConverter.instance().toJson(currentSession)
            )
            .apply()
    }

    fun reportBookOpen(): Array<String>? {
        val session = currentSession ?: return null
        // Reports once per session, and later calls return null.
        if (session.hasReportedBookOpen) {
            return null
        }
        // An earlier recorded first-visible time is kept; otherwise the current time is used and
        // saved.
        val firstVisibleAtMs = session.firstVisibleAtMs ?: System.currentTimeMillis()
        session.firstVisibleAtMs = firstVisibleAtMs
        session.hasReportedBookOpen = true
        // Example: an open requested at 1,000,000 ms and first visible at 1,002,500 ms gives
        // TtfvMs "2500" and TimeStamp "1002"; negative values are sent as "0".
        val ttfvMs = firstVisibleAtMs - session.analyticsOpenRequestedAtMs()
        return BookPaths.buildReadingParams(
            resourceId = session.analyticsResourceId(),
            sessionId = session.analyticsSessionId(),
            ownershipType = session.analyticsOwnershipType()
        ) + arrayOf(
            "TtfvMs",
            if (ttfvMs < 0) "0" else ttfvMs.toString(),
            "TimeStamp",
            if (firstVisibleAtMs / 1_000L < 0) "0" else (firstVisibleAtMs / 1_000L).toString(),
        )
    }

    fun markBookCompleted() {
        currentSession?.hasReportedBookCompleted = true
    }

    fun isBookCompletionPending(): Boolean {
        // Returns false when there is no session, as well as when completion was marked.
        return currentSession?.hasReportedBookCompleted == false
    }

    fun endSession(activity: ReadiumReaderActivity) {
        val session = currentSession ?: return
        val endTime = System.currentTimeMillis()
        session.endTime = endTime
        session.completed = true

        // The stored copy and the current session are cleared before reporting, so an invalid
        // session is dropped without any report.
        clearSavedSession(activity)
        currentSession = null

        if (session.isValidReading()) {
            trackSessionComplete(session)
            return
        }
    }

    fun clearSavedSession(context: Context) {
        context.getSharedPreferences("reading_session_prefs", Context.MODE_PRIVATE)
            .edit()
            .remove("current_reading_session")
            .apply()
    }

    fun trackSessionComplete(session: ReadingSessionData) {
        val endTime = session.endTime ?: return
        // Integer division truncates; for example, 59,999 ms gives 59 seconds.
        val durationSeconds = ((endTime - session.startTime) / 1000).toInt()
        val normalizedOwnershipType =
            session.analyticsOwnershipType().trim().lowercase(Locale.ROOT)
        Analytics.track(
            "V2_Reading_Session_Complete",
            "resource_id", session.analyticsResourceId(),
            "start_time", session.startTime.toString(),
            "end_time", endTime.toString(),
            "session_date", session.sessionDate,
            "reading_duration_seconds", durationSeconds.toString(),
            "OwnershipType", if (normalizedOwnershipType != "trial") "purchased" else "trial",
        )
    }
}
