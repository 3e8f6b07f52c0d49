package app.callbacks2

import app.alipay.OrderPaymentManager
import app.analytics.TaggedAction
import com.pelnetec.talnenia.ui.store.ProductActiveActivity
import transactions.TransactionHelper
import app.entity.DownloadTask
import app.dispatch.TaggedHolder
import importing.ImportCache
import intents.MainActivityIntents
import io.github.zentelin.krdb.internal.interop.p0_2
import io.github.zentelin.krdb.internal.interop.realm_value_t
import io.github.zentelin.krdb.internal.interop.realmcJNI
import java.io.File
import java.io.Serializable
import kotlin.jvm.internal.Ref
import objects.LinkTarget
import objects.ObjectImporter
import objects.RealmAnyValueImpl
import app.state.CommonUtils
import app.state.arrayListFromVarargs
import app.sync3.FileDownloadRepository
import values.RealmAnyModel
import values.RealmAnyValue
import app.vault.UserScope

// arity selects which callback body invoke runs.
class DispatchLambda private constructor(
    val arity: Int,
    val arg0: Long,
    val richTextStyle: Any?,
    val textMeasurerWrapper: Any?,
    val measurer: Any?,
) : Function1<Any?, Any?> {

    /**
     * For arity 3 the array, write cursor and vertical offset are shared refs, so successive calls
     * append their boxes one after another.
     */
    constructor(arg0: Long, fs: FloatArray, arrayStart: Ref.IntRef, offset: Ref.FloatRef) :
        this(3, arg0, fs, arrayStart, offset)

    /**
     * These overloads differ only in argument order; all of them store the same five fields.
     */
    constructor(richTextStyle: Any?, arg0: Long, textMeasurerWrapper: Any?, measurer: Any?, arity: Int) :
        this(arity, arg0, richTextStyle, textMeasurerWrapper, measurer)

    constructor(richTextStyle: Any?, textMeasurerWrapper: Serializable?, arg0: Long, measurer: Any?, arity: Int) :
        this(arity, arg0, richTextStyle, textMeasurerWrapper, measurer)

    constructor(richTextStyle: Any?, textMeasurerWrapper: Any?, measurer: Any?, arg0: Long, arity: Int) :
        this(arity, arg0, richTextStyle, textMeasurerWrapper, measurer)

    /**
     * Each arity reads the three Any? fields and p1 as different types, so an arity paired with
     * the wrong constructor arguments fails with a ClassCastException.
     */
    override fun invoke(p1: Any?): Any? {
        when (this.arity) {
            1 -> {
                val snapshot = this.richTextStyle as DownloadTask
                val file = this.textMeasurerWrapper as File
                val actualFileName = this.measurer as String
                val local = p1 as FileDownloadRepository
                // The trailing separator lets a file name be appended directly.
                val dirPath = file.absolutePath + File.separator
                val store = local.store
                // A negative arg0 throws before any transaction starts.
                if (!(this.arg0 >= 0L)) throw IllegalArgumentException("Failed requirement.".toString())
                val result = TransactionHelper.runInTransaction(
                    store.dao,
                    TaggedAction(snapshot, store, dirPath, actualFileName, this.arg0, 6),
                ) as Boolean
                return result
            }

            4 -> {
                val activity = this.richTextStyle as ProductActiveActivity
                val list = this.textMeasurerWrapper as ArrayList<Map<String, Any>>
                val userScope = this.measurer as UserScope
                val error = p1 as Throwable
                val helper = activity.orderPaymentHelper
                OrderPaymentManager.requestPayment(
                    helper,
                    list,
                    arrayListFromVarargs(this.arg0),
                    userScope,
                    26,
                )
                return Unit
            }

            else -> {
                val reference = this.richTextStyle as LinkTarget
                val cache = this.textMeasurerWrapper as ImportCache
                val map = this.measurer as Map<Any?, Any?>
                val value = p1 as RealmAnyValue
                var model = (value as RealmAnyValueImpl).asModel(RealmAnyModel::class)
                // Validity is checked before the mediator and owner are read.
                reference.checkValid()
                val mediator = reference.mediator
                val owner = reference.owner
                val existing = MainActivityIntents.referenceOf(model)
                // An object that is already managed must belong to the same owner. An unmanaged
                // object is copied in through the importer with the shared cache and map.
                if (existing != null) {
                    if (existing.owner != owner) throw java.lang.IllegalArgumentException(
                        "Cannot import an outdated object. Use findLatest(object) to find an\n" +
                            "up-to-date version of the object in the given context before importing\n" +
                            "it.",
                    )
                } else {
                    model = ObjectImporter.importObject(mediator, owner.liveReference(), model, cache, map)
                }
                val modelReference = MainActivityIntents.referenceOf(model)
                val holder = TaggedHolder(23)
                val realmValue: realm_value_t = holder.encode(modelReference)
                val pointer = reference.handle.ptr
                val interopInit = p0_2.a
                val valuePointer = realmValue.a
                // arg0 is the key of the value being set.
                realmcJNI.realm_set_value(pointer, this.arg0, valuePointer, realmValue, false)
                val unit = Unit
                // The holder is released only after realm_set_value has consumed the value it
                // encoded.
                holder.release()
                return Unit
            }
        }
    }
}
