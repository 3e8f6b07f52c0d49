package app.booknote

import app.analytics.OpenFailureReason
import app.analytics.PresentationLauncher
import app.analytics.ProductPageSource
import app.api.ApiHolder
import app.resource.ResourceDownloadInfo
import app.shelf.ShelfBookOpener
import app.tts4.BaseActivity
import app.tts4.SdkInitializer
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.entity.NoteEntity
import com.pelnetec.talnenia.ui.reader.readium.ReadiumReaderActivity
import entity.store.serializers.LicenseType
import kotlinx.serialization.encodeToString
import ui.toast.ToastUtils

/**
 * Opens the book of a note from the notes screen, its file already downloaded. The full book opens at the note, as
 * the shelf opens a bought book; a trial goes through the shelf's trial opener and its licence check.
 */
object ContentCatalogLauncher {

    suspend fun start(activity: BaseActivity, resourceDownload: ResourceDownloadInfo, note: NoteEntity) {
        val resourceId = note.resourceId
        val filePath = resourceDownload.getLocalFilePath()
        val bookId = resourceDownload.fileId ?: ""
        val full = SdkInitializer.createSdkConfig().findResourceByKind(resourceId, LicenseType.FULL)
        if (bookId.isNotEmpty() && full?.fileId == bookId) {
            ReadiumReaderActivity.start(
                activity, filePath, bookId, resourceId, ApiHolder.json.encodeToString(note),
                session = PresentationLauncher.createSessionWithDefaults(resourceId, bookId, false, ProductPageSource.NOTE),
            )
            return
        }
        val session = PresentationLauncher.createSessionWithDefaults(resourceId, bookId, true, ProductPageSource.NOTE)
        // The trial opener takes the book's shelf item (its title, cover and authors).
        val item = SdkInitializer.requireSdk().shelf.findBookItem(resourceId)
        if (item == null) {
            session?.reportOpenFailure(OpenFailureReason.NOT_DOWNLOADED)
            ToastUtils.showShortToast(R.string.can_not_open_exit_again)
            return
        }
        ShelfBookOpener().openTrialBook(activity, item, filePath, bookId, session)
    }
}
