/*
 * Handles clicks for the confirmation view. The back control sends lastReadProgress as
 * TAG_SCOPE_FINISH, and both choices hide the view.
 */
package app.reader.option

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import ui.base.ViewEventListener

/**
 * Scope 回退的确认页面：返回上次阅读进度或停留在当前位置
 *
 */
class ScopeConfirmLayout(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs), View.OnClickListener {

    /**
     * These lateinit views must be assigned before onClick or setBackTitle runs.
     */
    lateinit var backTextView: TextView
    lateinit var backLinearLayout: View
    lateinit var stayTextView: TextView

    var onViewClickListener: ViewEventListener? = null

    /**
     * Sent as is, even when null; nothing here assigns it.
     */
    var lastReadProgress : ScopeProgress? = null

    override fun onClick(v: View) {
        when(v) {
            backLinearLayout -> {
                onViewClickListener?.onViewEvent(v, "TAG_SCOPE_FINISH", lastReadProgress)
                visibility = GONE
            }
            stayTextView -> {
                visibility = GONE
            }
        }
    }

    fun setBackTitle(content: String) {
        backTextView.text = content
    }
}
