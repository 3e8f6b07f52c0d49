/*
 * Packs several callbacks into one Function1 whose arity field picks the body that invoke runs,
 * and the three untyped fields are cast to different types for each arity. For arity 1 the
 * argument is a FileDownloadRepository, and the body runs a TaggedAction in a transaction on its
 * store's dao and returns the Boolean result. For arity 4 the argument is a Throwable, and the
 * body asks the activity's orderPaymentHelper to request a payment. Any other arity throws
 * IllegalArgumentException.
 */
package app.callbacks2

import com.pelnetec.talnenia.entity.store.ProductDetailEntity as Book
import app.analytics.TaggedAction
import com.pelnetec.talnenia.ui.store.ProductActiveActivity
import transactions.TransactionHelper
import app.entity.DownloadTask
import java.io.File
import java.io.Serializable
import kotlin.jvm.internal.Ref
import app.state.CommonUtils
import app.state.arrayListFromVarargs
import app.sync3.FileDownloadRepository
import app.vault.UserScope

// arity selects which callback body invoke runs.
class DispatchLambda private constructor(
    val arity: Int,
    val arg0: Long,
    val richTextStyle: Any?,
    val textMeasurerWrapper: Any?,
    val measurer: Any?,
) : Function1<Any?, Any?> {

    constructor(arg0: Long, fs: FloatArray, arrayStart: Ref.IntRef, offset: Ref.FloatRef) :
        this(3, arg0, fs, arrayStart, offset)

    /**
     * The three secondary constructors that take arity differ only in where arg0 and arity sit in
     * the parameter list, and each stores its values in the same fields.
     */
    constructor(richTextStyle: Any?, arg0: Long, textMeasurerWrapper: Any?, measurer: Any?, arity: Int) :
        this(arity, arg0, richTextStyle, textMeasurerWrapper, measurer)

    constructor(richTextStyle: Any?, textMeasurerWrapper: Serializable?, arg0: Long, measurer: Any?, arity: Int) :
        this(arity, arg0, richTextStyle, textMeasurerWrapper, measurer)

    constructor(richTextStyle: Any?, textMeasurerWrapper: Any?, measurer: Any?, arg0: Long, arity: Int) :
        this(arity, arg0, richTextStyle, textMeasurerWrapper, measurer)

    override fun invoke(p1: Any?): Any? {
        when (this.arity) {
            1 -> {
                val snapshot = this.richTextStyle as DownloadTask
                val file = this.textMeasurerWrapper as File
                val actualFileName = this.measurer as String
                val local = p1 as FileDownloadRepository
                val dirPath = file.absolutePath + File.separator
                val store = local.store
                // arg0 must be zero or more, so a negative value such as -1 throws here before any
                // transaction starts.
                if (!(this.arg0 >= 0L)) throw IllegalArgumentException("Failed requirement.".toString())
                val result = TransactionHelper.runInTransaction(
                    store.dao,
                    TaggedAction(snapshot, store, dirPath, actualFileName, this.arg0, 6),
                ) as Boolean
                return result
            }

            4 -> {
                val activity = this.richTextStyle as ProductActiveActivity
                val list = this.textMeasurerWrapper as ArrayList<Book>
                val userScope = this.measurer as UserScope
                val error = p1 as Throwable
                val helper = activity.orderPaymentHelper
                helper.requestPayment(
                    list,
                    arrayListFromVarargs(this.arg0),
                    userScope,
                )
                return Unit
            }

            else -> throw IllegalArgumentException("DispatchLambda: no callback for arity $arity")
        }
    }
}
