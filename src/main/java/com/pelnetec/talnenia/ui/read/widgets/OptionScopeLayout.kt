/*
 * Implements a reading-progress control strip: previous and next buttons step a SeekBar by one,
 * and a revoke button jumps back to a remembered position. Before each step, the current SeekBar
 * progress and currentOffset are saved into readProcess through applyReadProcess. Every move is
 * reported to onViewClickListener under the same tag. The revoke button swaps the saved position
 * with the current one, so pressing it twice returns to where the reader started.
 * updateNavigationButtons reads the SeekBar only when it is called.
 */
package com.pelnetec.talnenia.ui.read.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import app.reader.option.OptionSeekListener
import app.reader.option.ScopeProgress
import com.pelnetec.talnenia.R
import ui.base.ViewEventListener

/**
 * 提供章节跳转、撤销、进度控制功能
 */
class OptionScopeLayout @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet
) : LinearLayout(context, attr), View.OnClickListener {

    lateinit var cardView: CardView
    lateinit var indexTextView: TextView
    lateinit var titleTextView: TextView
    lateinit var revokeImageView: ImageView
    lateinit var prevImageView: ImageView
    lateinit var nextImageView: ImageView
    lateinit var seekBar: SeekBar

    /**
     * A progress of -1 means no position has been saved yet, and the revoke branch ignores taps
     * until applyReadProcess stores a progress of zero or more.
     */
    var readProcess = ScopeProgress(-1, -1)
    var currentOffset = 0  // 当前偏移
    var onViewClickListener: ViewEventListener? = null

    init {
        View.inflate(context, R.layout.option_read_scope_layout, this)
        cardView = findViewById(R.id.scope_last_title_CardView)
        indexTextView = findViewById(R.id.scope_index_TextView)
        titleTextView = findViewById(R.id.scope_last_chapter_TextView)
        revokeImageView = findViewById(R.id.scope_revoke_ImageView)
        prevImageView = findViewById(R.id.scope_prev_ImageView)
        nextImageView = findViewById(R.id.scope_next_ImageView)
        seekBar = findViewById(R.id.scope_chapter_SeekBar)

        // Revoke stays disabled until the first applyReadProcess call, because there is nothing to
        // return to yet.
        revokeImageView.isEnabled = false

        revokeImageView.setOnClickListener(this)
        prevImageView.setOnClickListener(this)
        nextImageView.setOnClickListener(this)

        seekBar.setOnSeekBarChangeListener(OptionSeekListener(this, 2))
        updateNavigationButtons()
    }

    /**
     * Saving a new position also undoes the mirrored revoke icon, so the icon always starts
     * unflipped after a fresh save.
     */
    fun applyReadProcess(process: ScopeProgress) {
        readProcess = process
        revokeImageView.isEnabled = true
        if (revokeImageView.rotationY > 90f) {
            revokeImageView.rotationY = 0f
        }
    }

    fun setCardVisible(isShow: Boolean) {
        if (isShow) {
            cardView.visibility = View.VISIBLE
        } else {
            cardView.visibility = View.GONE
        }
    }

    /**
     * Clamps before comparing, so a negative max or out-of-range progress cannot enable both
     * buttons; for example, with max 10 and progress 10, only prev is enabled. The state reflects
     * the SeekBar as of this call only.
     */
    fun updateNavigationButtons() {
        val max = seekBar.max.coerceAtLeast(0)
        val current = seekBar.progress.coerceIn(0, max)
        val canPrev = current > 0
        val canNext = current < max

        prevImageView.isEnabled = canPrev
        nextImageView.isEnabled = canNext

        prevImageView.alpha = if (canPrev) 1f else 0.3f
        nextImageView.alpha = if (canNext) 1f else 0.3f
    }

    override fun onClick(v: View) {
        // Disabled buttons are skipped here as well, so a stale enabled state elsewhere cannot
        // trigger a jump.
        if (!v.isEnabled) return
        when (v) {
            nextImageView -> {
                // 翻页前先保存当前位置，再 +1
                applyReadProcess(ScopeProgress(seekBar.progress, currentOffset))
                // SeekBar clamps progress to its range, so the reported event carries the clamped
                // value, with offset 0 for the new chapter start.
                seekBar.progress += 1
                onViewClickListener?.onViewEvent(seekBar, "TAG_SCOPE_REVOKE", ScopeProgress(seekBar.progress, 0))
            }
            prevImageView -> {
                // 翻页前先保存当前位置，再 -1
                applyReadProcess(ScopeProgress(seekBar.progress, currentOffset))
                seekBar.progress -= 1
                onViewClickListener?.onViewEvent(seekBar, "TAG_SCOPE_REVOKE", ScopeProgress(seekBar.progress, 0))
            }
            revokeImageView -> {
                if (readProcess.progress >= 0) {
                    // Copies the saved position before overwriting it. The event sends the old
                    // target, while readProcess now holds the spot being left, which makes the
                    // next revoke jump back again.
                    val previous = ScopeProgress(readProcess.progress, readProcess.offset)
                    readProcess.progress = seekBar.progress
                    readProcess.offset = currentOffset

                    onViewClickListener?.onViewEvent(seekBar, "TAG_SCOPE_REVOKE", previous)
                    // The pivot is set to the view's centre so the 0/180 rotationY flip mirrors
                    // the icon in place, showing which side of the swap the reader is on.
                    revokeImageView.pivotX = (revokeImageView.width / 2).toFloat()
                    revokeImageView.pivotY = (revokeImageView.height / 2).toFloat()
                    if (revokeImageView.rotationY > 90f) {
                        revokeImageView.rotationY = 0f
                    } else {
                        revokeImageView.rotationY = 180f
                    }
                }
            }
            else -> {
                // 忽略其他不需要处理的点击事件
            }
        }
    }

    fun setTitle(title: String) {
        titleTextView.text = title
    }
}
