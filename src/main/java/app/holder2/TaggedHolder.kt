package app.holder2

import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.ListAdapter
import android.widget.ListView
import androidx.appcompat.app.AlertController.RecycleListView
import app.alert.AlertItemClickListener
import app.alert.AppAlertDialog
import app.alert.ChoiceItemAdapter
import app.alert.DialogParams
import app.booknote.FavoriteAdapter
import app.command.ActionEvent
import app.command.ViewPerformer
import app.config.DepthConfig
import app.config.Mode
import app.encode.EncodeOptions
import app.gms.ApiChecks
import app.options.ConfigSource
import app.pool.CharPools
import app.pool.PoolLimits
import app.refresh.Refreshable
import app.transcode.BitmapCompressor
import app.ui.TrialCallback
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.pelnetec.talnenia.ui.read.BookNoteAdapter
import com.pelnetec.talnenia.ui.read.NoteListAdapter
import io.sentry.ILogger
import io.sentry.SentryLevel
import io.sentry.util.JsonSerializationUtils
import java.io.ByteArrayOutputStream
import java.lang.reflect.Modifier
import java.net.InetAddress
import java.net.URI
import java.util.Calendar
import java.util.Currency
import java.util.Locale
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicIntegerArray
import media.source.AuthLogoutResponse
import voice.BitmapResource

class TaggedHolder : Refreshable, BitmapCompressor, ViewPerformer {

    // Selects which role this instance plays and so how payload and count are read.
    @JvmField
    var kind: Int = 0
    @JvmField
    var count: Int = 0
    @JvmField
    var payload: Any? = null

    /**
     * The byte argument is never read. It only selects this overload, so payload stays null and
     * count stays 0.
     */
    constructor(kind: Int, unused: Byte) {
        this.kind = kind
    }

    private fun unusedHookOne() {}

    private fun unusedHookTwo() {}

    private fun unusedHookThree() {}

    private fun unusedHookFour() {}

    /**
     * JPEG at quality 100 is the encoder default for kind 4.
     */
    constructor() {
        this.kind = 4
        this.payload = Bitmap.CompressFormat.JPEG
        this.count = 100
    }

    /**
     * payload is the cycle-tracking set for serializeValue and count is its depth limit.
     */
    constructor(maxDepth: Int) {
        this.kind = 6
        this.payload = HashSet<Any?>()
        this.count = maxDepth
    }

    constructor(context: Context) : this(context, AppAlertDialog.resolveDialogTheme(context, 0))

    /**
     * count keeps the theme id as passed. buildDialog hands that id, not the resolved one, to
     * AppAlertDialog.
     */
    constructor(context: Context, themeResId: Int) {
        this.kind = 11
        this.payload = DialogParams(ContextThemeWrapper(context, AppAlertDialog.resolveDialogTheme(context, themeResId)))
        this.count = themeResId
    }

    constructor(opts: ConfigSource, startOffset: Int) {
        this.kind = 15
        ApiChecks.checkNotNull(opts)
        this.payload = opts
        this.count = startOffset
    }

    /**
     * This overload and the next differ only in argument order and store the same fields.
     */
    constructor(value: Int, target: Any?, kind: Int) {
        this.kind = kind
        this.count = value
        this.payload = target
    }

    constructor(target: Any?, value: Int, kind: Int) {
        this.kind = kind
        this.payload = target
        this.count = value
    }

    constructor(first: TrialCallback, second: TrialCallback) {
        this.kind = 17
        this.count = 62
        this.payload = arrayOf(first, second)
    }

    constructor(value: Int, first: TrialCallback) {
        this.kind = 17
        this.count = value
        this.payload = arrayOf(first)
    }

    /**
     * Kinds 1 and 7 take the same path. Every kind not listed is treated as a FavoriteAdapter.
     */
    override fun refreshAdapter() {
        when (kind) {
            1 -> {
                val adapter = payload as BookNoteAdapter
                adapter.openPosition = count
                adapter.notifyDataSetChanged()
            }
            2 -> {
                val adapter = payload as NoteListAdapter
                adapter.selectedPosition = count
                adapter.notifyDataSetChanged()
            }
            7 -> {
                val adapter = payload as BookNoteAdapter
                adapter.openPosition = count
                adapter.notifyDataSetChanged()
            }
            else -> {
                val adapter = payload as FavoriteAdapter
                adapter.selectedIndex = count
                adapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Always reports the event as handled.
     */
    override fun perform(view: View, actionEvent: ActionEvent?): Boolean {
        val behavior = payload as BottomSheetBehavior<*>
        behavior.C(count)
        return true
    }

    /**
     * Grows to whichever is larger, double the used length or the needed length. Used 10, extra 3,
     * size 12 gives 20. Used 10, extra 15 gives 25. Used 0 gives exactly the needed length.
     */
    fun ensureCapacity(used: Int, extra: Int) {
        val needed = used + extra
        val source = payload as CharArray
        if (source.size <= needed) {
            var newSize = used * 2
            if (needed >= newSize) {
                newSize = needed
            }
            payload = source.copyOf(newSize)
        }
    }

    fun appendText(text: String) {
        val len = text.length
        // An empty string returns before any growth or copy.
        if (len == 0) return
        ensureCapacity(count, len)
        val target = payload as CharArray
        var offset = count
        text.toCharArray(target, offset, 0, text.length)
        count += len
    }

    fun recycleCharArray() {
        val arr = payload as CharArray
        val pool = CharPools.pool
        // The pool is shared, so the size check and the add happen under one lock. An array that
        // would push the total to the limit or beyond is not pooled.
        synchronized(pool) {
            val currentSize = pool.size
            if (arr.size + currentSize < PoolLimits.maxSize) {
                pool.size = currentSize + arr.size
                pool.queue.addLast(arr)
            }
        }
    }

    /**
     * Duplicates are ignored. When full, the array grows to at least double its size.
     */
    fun addLong(threadId: Long) {
        if (!containsLong(threadId)) {
            val index = count
            var source = payload as LongArray
            if (index >= source.size) {
                val newSize = maxOf(index + 1, source.size * 2)
                source = source.copyOf(newSize)
                payload = source
            }
            source[index] = threadId
            if (index >= count) {
                count++
            }
        }
    }

    fun containsLong(target: Long): Boolean {
        val size = count
        val source = payload as LongArray
        for (i in 0 until size) {
            if (source[i] == target) return true
        }
        return false
    }

    /**
     * Removes only the first match and shifts the later entries left by one. Slots past count keep
     * stale values.
     */
    fun removeLong(threadId: Long) {
        val size = count
        for (i in 0 until size) {
            val source = payload as LongArray
            if (threadId == source[i]) {
                val newSize = count - 1
                for (j in i until newSize) {
                    val src = payload as LongArray
                    val dst = payload as LongArray
                    dst[j] = src[j + 1]
                }
                count--
                return
            }
        }
    }

    override fun compressBitmap(bitmap: BitmapResource, options: EncodeOptions?): BitmapResource {
        val baos = ByteArrayOutputStream()
        val source = bitmap.get() as Bitmap
        val fmt = payload as Bitmap.CompressFormat
        val quality = count
        source.compress(fmt, quality, baos)
        // The input resource is released once its pixels are encoded, so the caller must not use
        // it after this call.
        bitmap.release()
        val compressedData = baos.toByteArray()
        return AuthLogoutResponse(compressedData)
    }

    override fun onReset() {
        val type = kind
    }

    override fun toString(): String {
        // Only kind 16 prints its text, taken from the first count chars of the buffer.
        if (kind == 16) {
            val name = payload as CharArray
            return String(name, 0, count)
        }
        return super.toString()
    }

    fun setPositiveButton(textResId: Int, listener: DialogInterface.OnClickListener?) {
        val params = payload as DialogParams
        params.positiveText = params.context.getText(textResId)
        params.positiveListener = listener
    }

    fun setNegativeButton(textResId: Int, listener: DialogInterface.OnClickListener?) {
        val params = payload as DialogParams
        params.negativeText = params.context.getText(textResId)
        params.negativeListener = listener
    }

    fun buildDialog(): AppAlertDialog {
        val params = payload as DialogParams
        val dialog = AppAlertDialog(params.context, count)
        val ctrl = dialog.controller

        // A custom view replaces the title and icon, but the message, buttons and list below are
        // still applied.
        params.view?.let { customView ->
            ctrl.customView = customView
        } ?: run {
            params.title?.let { title ->
                ctrl.title = title
                ctrl.titleView?.text = title
            }
            params.icon?.let { icon ->
                ctrl.icon = icon
                ctrl.iconView?.let { iv ->
                    iv.visibility = View.VISIBLE
                    iv.setImageDrawable(icon)
                }
            }
        }

        params.message?.let { message ->
            ctrl.message = message
            ctrl.messageView?.text = message
        }
        params.positiveText?.let {
            ctrl.setButton(DialogInterface.BUTTON_POSITIVE, it, params.positiveListener)
        }
        params.negativeText?.let {
            ctrl.setButton(DialogInterface.BUTTON_NEGATIVE, it, params.negativeListener)
        }

        if (params.adapter != null) {
            val rv = params.inflater.inflate(ctrl.listLayout, null) as RecycleListView
            val layoutId = if (params.singleChoice)
                ctrl.singleChoiceLayout
            else
                ctrl.multiChoiceLayout
            ctrl.listAdapter = params.adapter as ListAdapter? ?: ChoiceItemAdapter(
                params.context, layoutId, android.R.id.text1, null
            )
            ctrl.checkedItem = params.checkedItem
            params.onItemClickListener?.let {
                rv.setOnItemClickListener(AlertItemClickListener(params, ctrl))
            }
            // Only single-choice lists set a choice mode on the list view.
            if (params.singleChoice) {
                rv.choiceMode = ListView.CHOICE_MODE_SINGLE
            }
            ctrl.listView = rv
        }

        dialog.setCancelable(params.cancelable)
        // Tapping outside cancels only when the dialog is cancelable. Otherwise the setting is
        // left untouched.
        if (params.cancelable) {
            dialog.setCanceledOnTouchOutside(true)
        }
        dialog.setOnCancelListener(params.onCancelListener)
        dialog.setOnDismissListener(params.onDismissListener)
        params.onKeyListener?.let(dialog::setOnKeyListener)

        return dialog
    }

    fun serializeFields(logger: ILogger, value: Any): HashMap<String, Any?> {
        val serializedFields = HashMap<String, Any?>()
        for (field in value.javaClass.declaredFields) {
            // Static and transient fields are skipped. A field that cannot be read is logged and
            // left out of the map.
            if (!Modifier.isTransient(field.modifiers) && !Modifier.isStatic(field.modifiers)) {
                val fieldName = field.name
                try {
                    field.isAccessible = true
                    serializedFields[fieldName] = serializeValue(logger, field[value])
                    field.isAccessible = false
                } catch (e: Exception) {
                    logger.log(SentryLevel.INFO, "Cannot access field ${fieldName}.")
                }
            }
        }
        return serializedFields
    }

    fun serializeValue(logger: ILogger, value: Any?): Any? {
        val seen = payload as HashSet<Any?>
        // Tracks objects on the current descent path only; the finally block removes each one
        // afterwards, so an object shared by two siblings is serialized twice, and only a true
        // cycle hits the toString fallback.
        value ?: return null
        if (value is Char) return value.toString()
        if (value is Number) return value
        if (value is Boolean) return value
        if (value is String) return value
        if (value is Locale) return value.toString()

        if (value is AtomicIntegerArray) {
            val atomic = value
            val length = atomic.length()
            return (0 until length).map { i -> atomic[i] }
        }
        if (value is AtomicBoolean) return value.get()
        if (value is URI) return value.toString()
        if (value is InetAddress) return value.toString()
        if (value is UUID) return value.toString()
        if (value is Currency) return value.toString()
        if (value is Calendar) return JsonSerializationUtils.calendarToMap(value)
        if (value.javaClass.isEnum) return value.toString()

        if (seen.contains(value)) {
            logger.log(SentryLevel.INFO, "Cyclic reference detected. Calling toString() on object.")
            return value.toString()
        }
        seen.add(value)
        // count is the depth limit. With count 3, a fourth nested object exceeds it and is turned
        // into its toString text instead of being expanded.
        if (seen.size > count) {
            seen.remove(value)
            logger.log(SentryLevel.INFO, "Max depth exceeded. Calling toString() on object.")
            return value.toString()
        }

        try {
            return when {
                value.javaClass.isArray -> {
                    val arr = value as Array<*>
                    val list = ArrayList<Any?>()
                    for (elem in arr) list.add(serializeValue(logger, elem))
                    list
                }
                value is Collection<*> -> {
                    val list = ArrayList<Any?>()
                    for (elem in value) list.add(serializeValue(logger, elem))
                    list
                }
                value is Map<*, *> -> serializeMap(value, logger)
                else -> {
                    val fields = serializeFields(logger, value)
                    if (fields.isEmpty()) value.toString() else fields
                }
            }
        } catch (e: Exception) {
            // A failure anywhere below this object drops the whole object to null rather than
            // returning a partial result.
            logger.log(SentryLevel.INFO, "Not serializing object due to throwing sub-path.", e)
            return null
        } finally {
            seen.remove(value)
        }
    }

    fun serializeMap(map: Map<*, *>, logger: ILogger): HashMap<String, Any?> {
        val result = HashMap<String, Any?>()
        for (key in map.keys) {
            val value = map[key]
            // Keys become their toString text. A null key throws here and is not caught.
            result[key!!.toString()] = if (value != null) serializeValue(logger, value) else null
        }
        return result
    }

    fun buildConfig(): DepthConfig {
        val depth = count
        val mode = payload as Mode
        return DepthConfig(depth, mode)
    }

    companion object {
        @JvmStatic
        fun newDefault(): TaggedHolder = TaggedHolder(13, 0.toByte()).apply {
            payload = Mode.DEFAULT
        }
    }
}
