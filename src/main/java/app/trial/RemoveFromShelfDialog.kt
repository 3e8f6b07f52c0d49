/*
 * Builds the bottom sheet that confirms or cancels removing a book from the shelf. createContent
 * inflates the layout, fills the texts from the resource ids in labels, colours and rounds both
 * buttons, and wires each button to run its callback and then dismiss the sheet.
 */
package app.trial

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import app.ui4.BaseBottomSheetDialog
import com.pelnetec.talnenia.R

/**
 * 移除书架二次确认底部弹层。
 */
class RemoveFromShelfDialog(
    context: Context,
    val onConfirm: () -> Unit,
    val onCancel: () -> Unit,
    val labels: RemoveFromShelfDialogConfig
) : BaseBottomSheetDialog(context) {

    override fun createContent(): View {
        val c = LayoutInflater.from(context)
            .inflate(R.layout.dialog_remove_from_shelf_sheet_content, null, false)
        val title = c.findViewById<TextView>(R.id.remove_from_shelf_title_TextView)
        val tip = c.findViewById<TextView>(R.id.remove_from_shelf_subtitle_TextView)
        val confirm = c.findViewById<TextView>(R.id.remove_from_shelf_confirm_TextView)
        val cancel = c.findViewById<TextView>(R.id.remove_from_shelf_cancel_TextView)

        title.setText(context.getString(labels.titleRes))
        tip.setTextColor(resolveThemeColor(R.attr.theme_wd_text_disable))
        cancel.setTextColor(resolveThemeColor(R.attr.theme_wd_text_primary))
        applyRoundedBackground(confirm)
        applyRoundedBackground(cancel)

        // A null subtitleRes hides the subtitle.
        val subtitleRes: Int? = labels.subtitleRes
        tip.visibility = if (subtitleRes != null) View.VISIBLE else View.GONE
        if (subtitleRes != null) tip.setText(context.getString(subtitleRes))
        confirm.setText(context.getString(labels.confirmTextRes))
        confirm.setTextColor(
            when (labels.danger) {
                true -> resolveThemeColor(R.attr.theme_wd_text_error)
                false -> context.getColor(R.color.ds_red_07_light)
            }
        )

        // Each callback runs before dismiss is requested.
        confirm.setOnClickListener { onConfirm.invoke(); dismiss() }
        cancel.setOnClickListener { onCancel.invoke(); dismiss() }
        return c
    }

    /** 大圆角背景，圆角半径 1000dp */
    fun applyRoundedBackground(tv: TextView) {
        // 1000dp in pixels, for example 3000 at density 3, is larger than any button, so the ends
        // come out fully round.
        val r = 1000f * context.resources.displayMetrics.density
        val d = GradientDrawable().apply {
            cornerRadius = r
            setColor(resolveThemeColor(R.attr.theme_wd_bg_gray100))
        }
        tv.background = d
    }
}
