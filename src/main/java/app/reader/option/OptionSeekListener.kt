/*
 * Routes seek bar callbacks to one of three option layouts chosen by tag: 0 for brightness, 1 for
 * font size, and any other value for scope. The layout is cast to the matching type on every
 * callback, so tag and layout must agree or a ClassCastException follows. Scope events report
 * their position through ScopeProgress.
 */
package app.reader.option

import android.view.View
import android.widget.LinearLayout
import android.widget.SeekBar
import app.epub.ValueDispatcher
import com.pelnetec.talnenia.ui.read.widgets.OptionBrightnessLayout
import com.pelnetec.talnenia.ui.read.widgets.OptionFontLayout
import com.pelnetec.talnenia.ui.read.widgets.OptionScopeLayout

class OptionSeekListener(val layout: LinearLayout, val tag: Int) :
    SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        when(tag){
            0-> if(fromUser) (layout as OptionBrightnessLayout).saveBrightness(progress)
            1-> {
                val preferences = ValueDispatcher.preferences()
                // The font level is written and saved on every change, whether from the user or
                // not, before any listener is notified.
                preferences.editor.putInt("BookTextLevel", progress)
                preferences.save()
                // Only programmatic changes notify here. A drag from 10 to 14 sends a single
                // FONT_SIZE event with 14 from onStopTrackingTouch.
                if(!fromUser) (layout as OptionFontLayout).onViewClickListener?.onViewEvent(seekBar!!, "FONT_SIZE", progress)
            }
            else-> {
                (layout as OptionScopeLayout).updateNavigationButtons()
                if(layout.cardView.visibility != View.VISIBLE) layout.cardView.visibility = View.VISIBLE
                if(fromUser) layout.onViewClickListener?.onViewEvent(seekBar!!, "SCOPE_PROGRESS", progress)
            }
        }

    }

    fun onSeekBarAttached(seekBar: SeekBar?) {
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        when(tag){
            // Only tag 2 reacts here, although onProgressChanged treats every tag other than 0 and
            // 1 as scope.
            2-> (layout as OptionScopeLayout).applyReadProcess(
                ScopeProgress(seekBar!!.progress, layout.currentOffset)
            )
        }
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        // The revoke event carries offset 0, while the start event uses layout.currentOffset.
        when(tag){
            0-> (layout as OptionBrightnessLayout).logBrightnessEvent("drag_end")
            1-> {
                if(seekBar != null) (layout as OptionFontLayout).onViewClickListener?.onViewEvent(seekBar, "FONT_SIZE", seekBar.progress)
            }
            else-> (layout as OptionScopeLayout).onViewClickListener?.onViewEvent(
                seekBar!!, "TAG_SCOPE_REVOKE", ScopeProgress(seekBar.progress, 0)
            )
        }
    }
}
