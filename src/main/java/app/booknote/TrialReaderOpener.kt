/*
 * Opens a book in the reader from a note. It opens the book directly when the resource is already
 * downloaded; otherwise it runs access checks and opens the book in trial mode. Each check runs on
 * Dispatchers.IO and then returns to the caller's context. Every failing check reports a reason on
 * the presentation session, shows a toast and returns without opening anything.
 */
package app.booknote

import android.content.Intent
import app.analytics.OpenFailureReason
import app.analytics.PresentationLauncher
import app.analytics.ProductPageSource
import com.pelnetec.talnenia.entity.NoteEntity as InfoHolder
import app.resource.ResourceDownloadInfo
import app.tts4.SdkInitializer
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.reader.readium.ReadiumReaderActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.encodeToString
import app.api.ApiHolder
import ui.toast.ToastUtils
import v9.Logger2

/**
 * 已下载则直接打开阅读器；否则校验权限与试读许可证后，打包 NoteEntity 以试读模式启动阅读器。
 */
suspend fun openTrialReader(
    noteEntity: InfoHolder,
    bookInfo: ResourceDownloadInfo,
    params: NoteDetailHolder,
) {
    val activity = params.hostActivity
    val bookNoteCountEntity = params.noteCount
    val resourceId = noteEntity.resourceId
    val filePath = bookInfo.getLocalFilePath()
    // bookId is empty when fileId is null.
    val bookId = bookInfo.fileId ?: ""

    val isDownloaded = withContext(Dispatchers.IO) { TrialDownloadPrep.checkDownloaded(resourceId) }
    if (isDownloaded) {
        ReadiumReaderActivity.start(
            activity, filePath, bookId, resourceId,
            ApiHolder.json.encodeToString(noteEntity),
            session = PresentationLauncher.createSessionWithDefaults(resourceId, bookId, false, ProductPageSource.NOTE),
        )
        return
    }

    val session = PresentationLauncher.createSessionWithDefaults(resourceId, bookId, true, ProductPageSource.NOTE)
    // The probe and the product fetch run one after the other, not concurrently.
    val probeDeferred =
        withContext(Dispatchers.IO) { TrialDownloadPrep.probeResource(resourceId) }
    val productDeferred =
        withContext(Dispatchers.IO) { TrialDownloadPrep.fetchProduct(resourceId) }
    val reading = probeDeferred
    val product = productDeferred
    // 两个结果都拿不到视为断网，否则视为无权限
    if (!(reading?.isNightMode ?: product?.available ?: false)) {
        // For example, if the probe returns null and the product's available is false, the two are
        // not both null, so the reason is NOT_PURCHASED.
        if (reading?.isNightMode == null && product?.available == null) {
            session?.reportOpenFailure(OpenFailureReason.NO_NETWORK)
            ToastUtils.showShortToast(R.string.no_network_connect)
        } else {
            session?.reportOpenFailure(OpenFailureReason.NOT_PURCHASED)
            ToastUtils.showShortToast(R.string.data_exception_prompt)
        }
        return
    }

    // 试读许可证
    val authorized = withContext(Dispatchers.IO) { TrialDownloadPrep.checkPurchased(bookId) }
    if (!authorized) {
        Logger2.e("BookNoteDetail", "[TRIAL] 试读许可证获取失败")
        session?.reportOpenFailure(OpenFailureReason.DECRYPTION_FAILED)
        ToastUtils.showShortToast(R.string.data_exception_prompt)
        return
    }

    val intent = Intent(activity, ReadiumReaderActivity::class.java)
    intent.putExtra("BookFilePath", filePath)
    intent.putExtra("BookId", bookId)
    intent.putExtra("ResourceId", resourceId)
    intent.putExtra("OpenRequestedAtMs", System.currentTimeMillis())
    intent.putExtra("NoteEntity", ApiHolder.json.encodeToString(noteEntity))
    intent.putExtra("IsTrialMode", true)

    // A missing product, or a date of 0 or less, sends 0. This is only logged, and the reader
    // still opens.
    val pid = product?.date ?: 0L
    if (pid <= 0) {
        Logger2.w("BookNoteDetail", "[TRIAL] 无法获取 productId，试读内购将不可用: resourceId=$resourceId")
    }
    intent.putExtra("TrialProductId", pid)
    intent.putExtra("TrialBookTitle", bookNoteCountEntity.title)
    intent.putExtra("TrialBookCover", bookNoteCountEntity.cover)
    // Author names are joined with 、, and a null authorList gives an empty string.
    intent.putExtra("TrialBookAuthor", bookNoteCountEntity.authorList?.joinToString("、") { it.name } ?: "")

    // Any exception from cleanUpResource is caught and dropped, so the reader is still launched.
    runCatching {
        SdkInitializer.api().cleanUpResource(resourceId)
    }
    PresentationLauncher.startPresentation(activity, intent, session)
}
