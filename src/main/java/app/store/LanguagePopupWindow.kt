/*
 * Builds a full-width, wrap-height popup that lists three language entries and closes when its
 * mask view is tapped. The constructor inflates the layout, creates the adapter and gives it a
 * copy of the entries. The listener setter keeps passing the current listener to that adapter, so
 * a listener assigned after construction still reaches the rows.
 */
package app.store

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import com.ralterix.lib.widget.view.CustomRecyclerView
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.read.NoteListAdapter
import app.constants.Language
import app.listener.SelectionListener
import app.compat.AndroidUtils.getAppString

class LanguagePopupWindow(context: Context) : PopupWindow(context, null) {
    val adapter: NoteListAdapter
    val languages: ArrayList<LanguageEntity> = arrayListOf(
        LanguageEntity(getAppString(R.string.all_language), ""),
        LanguageEntity("简体中文", Language.SimplifiedChinese.value),
        LanguageEntity("繁體中文", Language.TraditionalChinese.value)
    )
    var listener: SelectionListener? = null
        set(value) {
            field = value
            adapter.couponType = value
        }

    init {
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        width = ViewGroup.LayoutParams.MATCH_PARENT
        isOutsideTouchable = true
        isFocusable = true
        val dw = ColorDrawable(0x00000000)
        setBackgroundDrawable(dw)

        val popView =
            LayoutInflater.from(context).inflate(R.layout.popup_windown_sort_layout, null)
        contentView = popView

        val dataRecyclerView: CustomRecyclerView =
            popView.findViewById(R.id.sort_popup_data_RecyclerView)
        val maskView: View = popView.findViewById(R.id.sort_popup_mask_View)

        adapter = NoteListAdapter(1)
        // The listener is still null here, because its initializer does not run the setter; a
        // listener set later reaches the adapter through the setter.
        adapter.couponType = listener
        dataRecyclerView.adapter = adapter
        adapter.setItems(languages.toMutableList<Any?>())

        maskView.setOnClickListener {
            dismiss()
        }
    }
}
