package app.store

import entity.store.serializers.Book
import entity.store.serializers.LicenseType
import app.session.SessionSuspendBlock
import app.trial.DownloadFlow
import com.pelnetec.talnenia.tools.download.DownloadSession3

/**
 * Suspend block for a book's trial copy: [kind] 0 fetches the trial licence,
 * any other value runs that fetch through the download flow.
 */
class EntityTrialLoader(
    private val task: DownloadSession3,
    private val entity: Book,
    private val kind: Int,
) {
    /**
     * Kind 0 throws IllegalArgumentException when the task has no repository. Any other kind wraps
     * a fresh kind-0 loader, so the licence fetch logic lives in one place.
     */
    suspend operator fun invoke(): Any? = when (kind) {
        0 -> requireNotNull(task.repository).syncManager.fetchByCode(entity.code, LicenseType.TRIAL)
        else -> DownloadFlow.start(
            EntityTrialLoader(task, entity, 0)::invoke,
            SessionSuspendBlock(task, null, 1),
            task,
        )
    }
}
