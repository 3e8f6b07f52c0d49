/*
 * Removes trial resources that have gone unread for a week. runCleanup pages in shelf and
 * purchased file IDs and merges the COMPLETE and UPDATE download records. It narrows those records
 * to resource IDs that are not on the shelf and compares each one's last read-progress time with
 * the current clock. Each ID left over has its trial license removed for the current user, and
 * each removal is tracked.
 */
package app.trial

import analytics.Analytics
import app.constants.DownloadState
import app.coroutine.AppScopes
import v9.Logger2
import app.tts4.ErrorReporter2 as ErrorReporter
import app.sdk.Sdk
import app.storage.DatabaseGate
import app.storage.LicenseSource
import com.pelnetec.talnenia.drm.ArtifactRecord
import com.pelnetec.talnenia.drm.LicenseVault
import entity.store.serializers.LicenseType
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

/**
 * 试读资源自动清理：删除闲置的试读本地资源。
 */
object TrialResourceCleanup {

    private val scope = AppScopes.create()
    private val activeTrialResourceIds = ConcurrentHashMap.newKeySet<String>()

    fun runCleanup() {
        // Captured once, so every resource is judged against the same instant.
        val now = System.currentTimeMillis()

        val shelfFileIds = PagingUtils.fetchAllPages { offset, limit ->
            Sdk.services().shelf.getFileIds(offset, limit)
        }.toSet()
        val purchasedFileIds = PagingUtils.fetchAllPages { offset, limit ->
            Sdk.services().purchases.getFileIds(offset, limit)
        }.toSet()

        // 查询 COMPLETE 和 UPDATE 状态的所有下载记录，失败时按空列表处理
        val completeDatabase = Sdk.downloadDatabase()
        // A failed query is reported and counts as no records, so cleanup still runs on the other
        // status.
        val completeDownloads = try {
            val database = completeDatabase.value as io.sentry.android.sqlite.a_2
            (database.b as DatabaseGate).ensureOpen()
            database.x().findByStatus(DownloadState.COMPLETE)
        } catch (e: Throwable) {
            ErrorReporter.report(e)
            emptyList()
        }
        val updateDatabase = Sdk.downloadDatabase()
        val updateDownloads = try {
            val database = updateDatabase.value as io.sentry.android.sqlite.a_2
            (database.b as DatabaseGate).ensureOpen()
            database.x().findByStatus(DownloadState.UPDATE)
        } catch (e: Throwable) {
            ErrorReporter.report(e)
            emptyList()
        }
        // UPDATE records come first, so when both statuses share a url, distinctBy keeps the
        // UPDATE record.
        val downloads = (updateDownloads + completeDownloads).distinctBy { it.url }

        // Mode 0 drops blank IDs and shelf IDs, and only these candidates have their read times
        // queried.
        val candidateResourceIds = downloads
            .asSequence()
            .map { it.resourceId }
            .filter(ResourceIdFilter(shelfFileIds, 0))
            .filter { it.isNotEmpty() }
            .toSet()

        @Suppress("UNCHECKED_CAST")
        val readProgressLastUpdateTimeMap = Sdk.services().readProgress
            .query({ it.getLastUpdateTimes(candidateResourceIds) }, true) as Map<String, Long>
        // A copy of the set, so later changes to it do not affect this run.
        val activeIds = activeTrialResourceIds.toSet()

        // Mode 1 keeps only candidate IDs when there are any, and distinct removes the repeats
        // that several records for one book would give.
        val idleResourceIds = downloads
            .asSequence()
            .map { it.resourceId }
            .filter(ResourceIdFilter(candidateResourceIds, 1))
            .filter { resourceId ->
                val lastUpdateTime = readProgressLastUpdateTimeMap[resourceId]
                // Idle means never read, or last read at least 7 days (604,800,000 ms) before now,
                // so an ID read 6 days ago is kept.
                resourceId !in shelfFileIds && resourceId !in purchasedFileIds && resourceId !in activeIds &&
                    (lastUpdateTime == null || now - lastUpdateTime >= TimeUnit.DAYS.toMillis(7))
            }
            .distinct()
            .toList()

        var cleanedCount = 0
        for (resourceId in idleResourceIds) {
            val userId = Sdk.services().account.users.currentUser()?.userId ?: ""
            val kind = LicenseType.TRIAL
            val drm = Sdk.drmModule()
            val licenseStore = drm.licenseStore
            val vault = LicenseVault(
                LicenseSource(licenseStore, { drm.syncLicenses() }, { drm.cipher() }, { drm.fileRestorer() })
            )
            val onRemoved = {}
            val record = licenseStore.runForUser(userId) {
                vault.removeResource(userId, resourceId, kind, onRemoved)
            } as ArtifactRecord?
            if (record != null) {
                Analytics.track("trial_resource_auto_clean", "book_id", resourceId, "reason", "idle_7d")
                cleanedCount++
            }
        }

        // Logs only when at least one resource was removed.
        if (cleanedCount > 0) {
            Logger2.i("TrialResourceCleanup", "试读资源清理完成: 共清理 $cleanedCount 本")
        }
    }
}
