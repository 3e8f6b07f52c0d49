/*
 * Acts as one function object that runs one of four callbacks, chosen by kind. The constructor
 * values are the callback's captured context, and p is the value the callback receives. Kinds 10
 * and 11 replace a cover: they delete the old path, save the new bitmap to a file, then encode it
 * as PNG and show it in the holder's image view through Glide. Kind 12 passes a payment quote from
 * the book detail screen on to order confirmation. Kind 27 applies text edit commands and sends
 * the new value to the input session and a change listener.
 */
package com.pelnetec.talnenia.ui.reader.readium

import android.graphics.Bitmap
import android.widget.ImageView
import com.ralterix.lib.widget.view.AdaptiveImageView
import com.pelnetec.talnenia.ui.store.BookDetailActivity
import com.pelnetec.talnenia.ui.store.OrderConfirmActivity
import app.shelf.ShelfItemViewHolder
import app.store.list.ShelfArchiveViewHolder
import app.image2.ImageUtils
import androidx.compose.ui.text.input.EditCommand
import androidx.compose.ui.text.input.EditProcessor
import androidx.compose.ui.text.input.TextInputSession
import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.Glide
import kotlin.jvm.internal.Ref
import app.vault.UserScope
import com.pelnetec.talnenia.entity.store.PaymentAmountEntity
import app.util9.FileUtils
import java.io.ByteArrayOutputStream
import java.io.File

/**
 * What first, second and third hold depends on kind. A mismatched value fails its cast with
 * ClassCastException.
 */
class ReaderLambda2(val first: Any?, val second: Any?, val third: Any?, val kind: Int) : (Any?) -> Any? {

    override fun invoke(p: Any?): Any? {
        when (kind) {
            10 -> {
                val staleCoverPath = first as String
                val tempCoverFile = second as File
                val holder = third as ShelfItemViewHolder
                val coverBitmap = p as Bitmap
                // The stale cover is deleted before the new bitmap is saved, so the delete cannot
                // remove the file written next.
                FileUtils.deleteRecursively(File(staleCoverPath))
                ImageUtils.saveBitmap(tempCoverFile.path, coverBitmap)
                val previewView: ImageView = holder.coverImageView
                val stream = ByteArrayOutputStream()
                // The bitmap is encoded in memory, so Glide shows it from these bytes without
                // reading the file just saved.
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
                // This matches dontAnimate in kind 10: the new cover replaces the old one without
                // a crossfade.
                Glide.with(coverPreviewView.context).load(bytes).transition(GenericTransitionOptions.withNoTransition())
                    .into(coverPreviewView)
                return Unit
            }

            12 -> {
                val activity = first as BookDetailActivity
                val owner = second as UserScope
                val quote = p as PaymentAmountEntity
                // The quote goes on to the order screen, where the payment method is picked, as on
                // the other store screens.
                activity.orderPaymentHelper.openOrderConfirm(quote, owner)
                return Unit
            }

            27 -> {
                val editProcessor = first as EditProcessor
                val onValueChange = second as (Any?) -> Any?
                val sessionRef = third as Ref.ObjectRef<*>
                val receivedEditCommands = p as List<EditCommand>
                // The session is read from the ref on each call. When it is null, only the
                // listener receives the new value.
                val session = sessionRef.element as TextInputSession?
                val newValue = editProcessor.apply(receivedEditCommands)
                session?.updateState(null, newValue)
                onValueChange(newValue)
                return Unit
            }

            else -> throw IllegalArgumentException("ReaderLambda2: unsupported kind $kind")
        }
    }
}
