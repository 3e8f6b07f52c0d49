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
import java.io.ByteArrayOutputStream
import media.source.AuthLogoutResponse
import voice.BitmapResource

/**
 * Members of TaggedHolder that nothing in the app calls (kinds 4, 11, 13, 15, 17, the pooled char
 * buffer and the bottom-sheet action); moved out unchanged: they need classes that exist nowhere
 * (app.alert, app.command, app.config, app.pool, app.transcode, app.ui.TrialCallback, voice.BitmapResource)
 * and Material/AppCompat internals (BottomSheetBehavior.C, AlertController).
 * Old class header: class TaggedHolder : Refreshable, BitmapCompressor, ViewPerformer {
 */
private class TaggedHolderPending {
    var kind: Int
    var payload: Any?
    var count: Int

    /**
     * JPEG at quality 100 is the encoder default for kind 4.
     */
    constructor() {
        this.kind = 4
        this.payload = Bitmap.CompressFormat.JPEG
        this.count = 100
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
     * Always reports the event as handled.
     */
    override fun perform(view: View, actionEvent: ActionEvent?): Boolean {
        val behavior = payload as BottomSheetBehavior<*>
        behavior.C(count)
        return true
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
