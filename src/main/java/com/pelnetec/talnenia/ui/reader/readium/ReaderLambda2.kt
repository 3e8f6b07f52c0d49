package com.pelnetec.talnenia.ui.reader.readium

import android.graphics.Bitmap
import android.widget.ImageView
import com.ralterix.lib.widget.view.AdaptiveImageView
import com.pelnetec.talnenia.ui.store.BookDetailActivity
import com.pelnetec.talnenia.ui.store.OrderConfirmActivity
import app.constants.UploadStatus
import app.shelf.ShelfItemViewHolder
import app.store.list.ShelfArchiveViewHolder
import app.image2.ImageUtils
import androidx.compose.ui.text.input.EditCommand
import androidx.compose.ui.text.input.EditProcessor
import androidx.compose.ui.text.input.TextInputSession
import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.Glide
import kotlin.jvm.internal.Ref
import dialog.DismissHandler
import dialog.PaymentResult
import model.PriceQuote
import order.OrderEntity
import order.PurchaseCallback
import payment.PaymentDialogs
import purchase.PurchaseContext
import repository.ShelfRepository
import util.BookActionHandler
import app.util9.FileUtils
import java.io.ByteArrayOutputStream
import java.io.File

/**
 * One function object serving many unrelated callbacks. kind picks the branch, first, second and
 * third hold captured values, and p is the call argument. Each is cast to the type its branch
 * expects, so a mismatched value throws ClassCastException.
 */
class ReaderLambda2(val first: Any?, val second: Any?, val third: Any?, val kind: Int) : (Any?) -> Any? {

    /**
     * The return value depends on kind: a Boolean for 3, built HTML for 4 and 5, the d6.b_2 result
     * for 9 and 23, the matched ids for 14, a ShelfSearchResult for 22, an f3.f_2 for 26, and Unit
     * for the rest.
     */
    override fun invoke(p: Any?): Any? {
        when (kind) {
            10 -> {
                val staleCoverPath = first as String
                val tempCoverFile = second as File
                val holder = third as ShelfItemViewHolder
                val coverBitmap = p as Bitmap
                // The stale cover is deleted first. The preview below is built from the in-memory
                // bitmap, not from the written file.
                FileUtils.deleteRecursively(File(staleCoverPath))
                ImageUtils.saveBitmap(tempCoverFile.path, coverBitmap)
                val previewView: ImageView = holder.coverImageView
                val stream = ByteArrayOutputStream()
                // PNG is lossless, and Android ignores the quality argument for it.
                coverBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
                val bytes = stream.toByteArray()
                Glide.with(previewView.context).load(bytes).dontAnimate().into(previewView)
                return Unit
            }

            11 -> {
                val staleCoverPath = first as String
                val tempCoverFile = second as File
                val store = third as ShelfArchiveViewHolder
                val coverBitmap = p as Bitmap
                FileUtils.deleteRecursively(File(staleCoverPath))
                ImageUtils.saveBitmap(tempCoverFile.absolutePath, coverBitmap)
                val coverPreviewView: AdaptiveImageView = store.coverImage
                val stream = ByteArrayOutputStream()
                coverBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
                val bytes = stream.toByteArray()
                Glide.with(coverPreviewView.context).load(bytes).transition(GenericTransitionOptions.withNoTransition())
                    .into(coverPreviewView)
                return Unit
            }

            12 -> {
                val activity = first as BookDetailActivity
                val purchase = second as PurchaseContext
                val actionHandler = third as BookActionHandler
                val quote = p as PriceQuote
                val productName = purchase.productName
                val detail = activity.detailEntity
                val detailEntities = listOf(detail.productInfo)
                val owned = activity.isPurchased
                val dialog = PaymentDialogs.show(
                    activity,
                    quote,
                    productName,
                    detailEntities,
                    owned,
                    PurchaseCallback(activity, quote, actionHandler, purchase, 19)
                )
                // The dismiss handler is attached only when a dialog exists, but paymentDialog is
                // assigned even when the dialog is null, replacing any earlier reference.
                dialog?.setOnDismissListener(DismissHandler(0, activity))
                activity.paymentDialog = dialog
                return Unit
            }

            13 -> {
                val activity = first as OrderConfirmActivity
                val storeOrder = second as OrderEntity
                val errorInfo = third as ai.b_2
                // Throws ClassCastException if errorInfo.b is not a PaymentResult.
                val paymentResult = errorInfo.b as PaymentResult
                activity.onPaymentFinished(storeOrder, paymentResult)
                return Unit
            }

            14 -> {
                val resourceIds = first as List<*>
                val repository = (second as android.support.v4.media.session.r).b as ShelfRepository
                val clientArchiveId = third as String
                // Ids are filtered first and updated in a second pass. Ids with no shelf item are
                // left untouched and left out of the result. Each id must be a String.
                val existing = ArrayList<String>()
                for (resourceId in resourceIds) {
                    if (repository.findShelfItem(resourceId as String) != null) {
                        existing.add(resourceId)
                    }
                }
                for (resourceId in existing) {
                    repository.queries.updateUploadStatus(UploadStatus.UNDONE.value, clientArchiveId, resourceId)
                }

                // Refreshed even when no id matched.
                repository.refreshShelf()
                return existing
            }

            27 -> {
                val editProcessor = first as EditProcessor
                val onValueChange = second as (Any?) -> Any?
                val sessionRef = third as Ref.ObjectRef<*>
                val receivedEditCommands = p as List<EditCommand>
                val session = sessionRef.element as TextInputSession?
                val newValue = editProcessor.apply(receivedEditCommands)
                // The session, when present, is updated before onValueChange runs. onValueChange
                // is called even with no session.
                session?.updateState(null, newValue)
                onValueChange(newValue)
                return Unit
            }

            else -> throw IllegalArgumentException("ReaderLambda2: unsupported kind $kind")
        }
    }
}
