/*
 * Handles long presses for two kinds of target, chosen by type. A FootnoteDialog has its text
 * copied to the clipboard, followed by a toast. Any other type is treated as a FavoriteAdapter,
 * whose callback gets the press unless the adapter is already in selection mode.
 */
package com.pelnetec.talnenia.ui.read

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import app.booknote.FavoriteAdapter
import com.pelnetec.talnenia.R
import ui.toast.ToastUtils

class ContentLongClickListener(val type: Int, val target: Any): View.OnLongClickListener {
    override fun onLongClick(v: View?): Boolean {
        return when(type) {
            TYPE_FOOT_NODE -> {
                (target as FootnoteDialog).run {
                    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    clipboard.setText(contentTextView.text.toString())
                    ToastUtils.showShortToast(R.string.foot_note_copied)
                }
                // Returns false, leaving the press unconsumed. The adapter branch always returns
                // true, even when selection mode blocks the callback.
                false
            }
            else -> {
                val callback = (target as FavoriteAdapter).callback
                if (!target.selectionMode) {
                    callback?.onLongClick(v)
                }
                true
            }
        }
    }

    companion object {
        const val TYPE_FOOT_NODE = 0
    }
}
