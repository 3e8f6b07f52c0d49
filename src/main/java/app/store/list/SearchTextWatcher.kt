/*
 * Reacts to edits in several text inputs through one TextWatcher, picking the behaviour from
 * screenType and casting target to that screen's class: 0 shelf search, 1 store search, 2 note
 * editing, 3 feedback editing, 4 feedback detail, 5 the input dialog, and any other value book
 * search. Only the book search case does work in onTextChanged, where it caps the keyword length.
 * Every case acts in afterTextChanged, mostly by toggling a clear icon or a button. A screenType
 * that does not match target's class throws ClassCastException on the first edit.
 */
package app.store.list

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.read.search.BookSearchActivity
import com.pelnetec.talnenia.ui.shelf.search.ShelfSearchActivity
import com.pelnetec.talnenia.ui.store.search.SearchActivity
import com.pelnetec.talnenia.ui.user.NoteEditActivity
import com.pelnetec.talnenia.ui.user.feedback.EditFeedbackActivity
import com.pelnetec.talnenia.ui.user.feedback.FeedbackDetailActivity
import app.dialog.CreateBookGroupDialog as InputDialog
import ui.toast.ToastUtils

class SearchTextWatcher(val screenType: Int, val target: Any) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        when (screenType) {
            0, 1, 2, 3, 4, 5 -> {
            }
            else -> {
                val activity = target as BookSearchActivity
                // Truncation starts only when the raw length exceeds 50, and the weighted count
                // below decides where to cut. Example: 51 characters whose first 10 are non-ASCII
                // reach weight 50 at 40 characters, so the 41st breaks the loop and 40 are kept.
                if (s.toString().length > 50) {
                    ToastUtils.showToast(activity.getString(R.string.search_keyword_length_limit))
                    val inputKeyword = s.toString()
                    var inputKeywordCutCnt = 0
                    var totalLength = 0
                    // Non-ASCII characters count double toward the limit of 50
                    for (i in inputKeyword.indices) {
                        totalLength += if (inputKeyword[i].code < 127) 1 else 2
                        if (totalLength > 50) {
                            break
                        }
                        inputKeywordCutCnt++
                    }
                    val inputKeywordCut = inputKeyword.substring(0, inputKeywordCutCnt)
                    // setText fires this watcher again with the shorter text. That text has at
                    // most 50 characters, so the nested call does not cut again. The cursor is
                    // then moved to the end of the kept text.
                    activity.searchEditText.setText(inputKeywordCut)
                    activity.searchEditText.setSelection(inputKeywordCut.length)
                } else if (s.toString().length < 50) {
                    // At exactly 50 characters neither branch runs, so the selected state is left
                    // unchanged.
                    activity.searchEditText.setSelected(false)
                }
            }
        }
    }

    override fun afterTextChanged(s: Editable?) {
        when (screenType) {
            0 -> {
                val activity = target as ShelfSearchActivity
                // The icon shows only while any text is present, and s!! throws on null. Store
                // search and book search use the same rule.
                activity.clearInputImageView.visibility = if (s!!.length > 0) View.VISIBLE else View.GONE
            }
            1 -> {
                val activity = target as SearchActivity
                activity.clearInputImageView.visibility = if (s!!.length > 0) View.VISIBLE else View.GONE
            }
            2 -> {
                val activity = target as NoteEditActivity
                // The warning reads contentEditText rather than s and appears only above
                // maxInputLength, so text at exactly the maximum shows none.
                activity.warningTextView.visibility =
                    if (activity.contentEditText.text.length > activity.maxInputLength) View.VISIBLE else View.GONE
                // Clearing the flag first means later edits schedule nothing. One message 0
                // reaches messageHandler after autoSaveDelayMillis, and no more are queued until
                // autoSaveEnabled is set true again.
                if (activity.autoSaveEnabled) {
                    activity.autoSaveEnabled = false
                    activity.messageHandler.sendEmptyMessageDelayed(0, activity.autoSaveDelayMillis)
                }
            }
            3 -> {
                val activity = target as EditFeedbackActivity
                activity.onContentChanged()
            }
            4 -> {
                val activity = target as FeedbackDetailActivity
                // Null, empty and whitespace-only text all disable sending.
                val sendEnable = !(s == null || s.trim().isEmpty())
                activity.sendButton.isEnabled = sendEnable
            }
            5 -> {
                val inputDialog = target as InputDialog
                val max = inputDialog.maxLength
                // Empty input hides the clear icon and disables the confirm button, dimmed to 40%
                // opacity.
                if (s!!.length == 0) {
                    inputDialog.clearInputImageView.visibility = View.GONE
                    inputDialog.okButton.alpha = 0.4f
                    inputDialog.okButton.isEnabled = false
                } else {
                    // Text over max is cut to its first max characters and the cursor goes to the
                    // end. setText re-enters afterTextChanged with length equal to max, which
                    // takes this branch again without cutting. Example: max 10 and 14 pasted
                    // characters keep the first 10.
                    if (s.length > max) {
                        ToastUtils.showShortToast(R.string.input_text_max_prompt)
                        inputDialog.inputEditText.setText(s.subSequence(0, max))
                        inputDialog.inputEditText.setSelection(max)
                    }
                    inputDialog.okButton.alpha = 1f
                    inputDialog.okButton.isEnabled = true
                    inputDialog.clearInputImageView.visibility = View.VISIBLE
                }
            }
            else -> {
                val activity = target as BookSearchActivity
                activity.clearInputImageView.visibility = if (s!!.length > 0) View.VISIBLE else View.GONE
            }
        }
    }

    private fun beforeShelfSearchTextChanged(start: Int, count: Int, after: Int, s: CharSequence?) {}

    private fun beforeStoreSearchTextChanged(start: Int, count: Int, after: Int, s: CharSequence?) {}

    private fun beforeNoteTextChanged(start: Int, count: Int, after: Int, s: CharSequence?) {}

    private fun beforeFeedbackTextChanged(start: Int, count: Int, after: Int, s: CharSequence?) {}

    private fun beforeFeedbackReplyTextChanged(start: Int, count: Int, after: Int, s: CharSequence?) {}

    private fun beforeDialogInputTextChanged(start: Int, count: Int, after: Int, s: CharSequence?) {}

    private fun beforeBookSearchTextChanged(start: Int, count: Int, after: Int, s: CharSequence?) {}

    private fun onShelfSearchTextChanged(start: Int, before: Int, count: Int, s: CharSequence?) {}

    private fun onStoreSearchTextChanged(start: Int, before: Int, count: Int, s: CharSequence?) {}

    private fun onNoteTextChanged(start: Int, before: Int, count: Int, s: CharSequence?) {}

    private fun onFeedbackTextChanged(start: Int, before: Int, count: Int, s: CharSequence?) {}

    private fun onFeedbackReplyTextChanged(start: Int, before: Int, count: Int, s: CharSequence?) {}

    private fun onDialogInputTextChanged(start: Int, before: Int, count: Int, s: CharSequence?) {}
}
