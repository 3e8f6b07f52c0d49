/*
 * A floating menu over selected book text or an existing note that moves through three steps: a
 * first menu for a fresh selection, a second menu for an already marked note, and a highlight
 * colour picker. The constructor inflates the layout, binds the views, colours the picker circles,
 * registers this view as the click listener and starts at STEP_FIRST. showEntity and
 * setTextOperateViewShowState pick the step through showStep. updatePosition and
 * layoutAroundSelection then set margins from the selection anchor. onClick sends each action to
 * the u0 or q0 listener, and noteEntity decides whether it targets the selection or the note.
 */
package com.pelnetec.talnenia.ui.read.lib

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.microsoft.clarity.gc.y
import com.microsoft.clarity.kb.i
import com.microsoft.clarity.kb.j
import com.microsoft.clarity.lb.g
import com.microsoft.clarity.oi.m
import com.microsoft.clarity.rc.q0
import com.microsoft.clarity.rc.u0
import com.microsoft.clarity.ri.o0
import com.microsoft.clarity.sc.c
import com.microsoft.clarity.sc.e
import com.pelnetec.talnenia.base.ExceptionHandler
import com.pelnetec.talnenia.constants.EntranceType
import com.pelnetec.talnenia.constants.HighlightColorType
import com.pelnetec.talnenia.entity.NoteEntity
import com.pelnetec.talnenia.ui.widgets.CircleBGImageView
import kotlinx.coroutines.launch

class TextSelectOperateLayout : ConstraintLayout, View.OnClickListener {
    companion object {
        private const val STEP_FIRST = 1// 菜单
        private const val STEP_SECOND = 2// 操作弹窗
        private const val STEP_HIGHLIGHT = 3// 高亮选择
    }

    //m菜单容器
    lateinit var menuContainerLayout: LinearLayout

    //划线颜色选择容器
    lateinit var highlightContainerLayout: LinearLayout

    //第一步显示的容器
    lateinit var firstStepContainerLayout: LinearLayout

    //第二步显示的容器（已划线操作弹窗）
    lateinit var secondStepContainerLayout: LinearLayout

    //操作浮层的顶部指示三角
    lateinit var topTriangleImageView: ImageView

    // 底部指示三角
    lateinit var bottomTriangleImageView: ImageView

    // 已划线笔记摘要（显示在操作浮层上/下方）
    lateinit var topSummeryTextView: TextView
    /**
     * layoutAroundSelection makes at most one of the two summaries visible, on the side of the
     * menu away from the selection.
     */
    lateinit var bottomSummeryTextView: TextView

    //文本选中操作浮层整体容器
    lateinit var mainContainerView: View

    //复制
    lateinit var firstCopyTextView: TextView
    /**
     * Visible only in STEP_SECOND. It copies the note summary when noteEntity is set, otherwise
     * the selected text.
     */
    lateinit var secondCopyTextView: TextView

    //划线
    lateinit var drawLineTextView: TextView

    // 批注/笔记
    lateinit var noteTextView: TextView

    //分享
    lateinit var shareTextView: TextView
    /**
     * Visible only in STEP_FIRST. A click opens a dialog built from a fetched list.
     */
    lateinit var correctionTextView: TextView

    //删除
    lateinit var deleteLineTextView: TextView

    //颜色组合按钮，点击展开详细颜色
    lateinit var colorCombineImageView: ImageView
    /**
     * Each circle passes its own HighlightColorType to q0.c. The line circle uses LINE_ORANGE.
     */
    lateinit var redBGImageView: CircleBGImageView
    lateinit var blueBGImageView: CircleBGImageView
    lateinit var yellowBGImageView: CircleBGImageView
    lateinit var orangeBGImageView: CircleBGImageView
    lateinit var lineBGImageView: CircleBGImageView


    //笔记实体，不为空表示当前操作的是已划线的笔记实体，为空则表示当前操作的是选中文本
    var noteEntity: NoteEntity? = null

    /**
     * Stores the flag and forwards it to u0.d. Assigning inSelect directly skips the listener.
     */
    fun setSelectState(selected: Boolean) {
        inSelect = selected
        onTextOperateListener?.d(selected)
    }

    fun getSelectState(): Boolean {
        return inSelect
    }

    // 是否处于文字选择激活状态
    var inSelect = false

    // 回调（分享、复制、笔记、划线等动作）、文本/笔记获取
    var onTextOperateListener: u0? = null
    /**
     * Every call on these listeners uses ?., so a null listener drops the action. The exception is
     * the draw-line click, where a null result hits !! and throws.
     */
    var onBookNoteActionListener: q0? = null
    /**
     * Read by the copy, share and correction clicks. If it is not assigned first, those clicks
     * throw.
     */
    lateinit var iGetSelectTextListener: e

    //当前步骤
    var currentStep = 0

    //第一次进入
    var firstShow = false

    /**
     * bindViews must run before setupBackgroundColors and bindClickListeners, because both read
     * the lateinit views. firstShow makes the first updatePosition wait for layout.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, j.N1, this)
        bindViews()
        setupBackgroundColors()
        bindClickListeners()
        currentStep = STEP_FIRST
        firstShow = true
    }

    /**
     * All these views share one listener, and onClick tells them apart by identity. The triangles
     * and containers are not registered.
     */
    private fun bindClickListeners() {
        firstCopyTextView.setOnClickListener(this)
        secondCopyTextView.setOnClickListener(this)
        drawLineTextView.setOnClickListener(this)
        noteTextView.setOnClickListener(this)
        topSummeryTextView.setOnClickListener(this)
        bottomSummeryTextView.setOnClickListener(this)
        shareTextView.setOnClickListener(this)
        deleteLineTextView.setOnClickListener(this)
        colorCombineImageView.setOnClickListener(this)
        correctionTextView.setOnClickListener(this)

        redBGImageView.setOnClickListener(this)
        blueBGImageView.setOnClickListener(this)
        yellowBGImageView.setOnClickListener(this)
        orangeBGImageView.setOnClickListener(this)
        lineBGImageView.setOnClickListener(this)
    }

    /**
     * STEP_SECOND also centres the view: with c.b() at 1080 and width at 600, leftMargin becomes
     * 240. STEP_HIGHLIGHT preselects the note's colour only when noteEntity is set; otherwise the
     * previous circle stays selected. Any other value changes no visibility but is still stored in
     * currentStep.
     */
    private fun showStep(step: Int) {
        if (step == STEP_FIRST) {
            menuContainerLayout.visibility = VISIBLE
            highlightContainerLayout.visibility = GONE
            firstStepContainerLayout.visibility = VISIBLE
            secondStepContainerLayout.visibility = GONE
            bottomSummeryTextView.visibility = GONE
            topSummeryTextView.visibility = GONE
            secondCopyTextView.visibility = GONE
            correctionTextView.visibility = VISIBLE
        } else if (step == STEP_SECOND) {
            menuContainerLayout.visibility = VISIBLE
            highlightContainerLayout.visibility = GONE
            firstStepContainerLayout.visibility = GONE
            secondStepContainerLayout.visibility = VISIBLE
            secondCopyTextView.visibility = VISIBLE
            correctionTextView.visibility = GONE
            // width is 0 until the view has been laid out, so the first centring can be off.
            val center = (c.b().toInt() - width) / 2
            val params = layoutParams as ViewGroup.MarginLayoutParams
            params.leftMargin = center
            layoutParams = params
        } else if (step == STEP_HIGHLIGHT) {
            menuContainerLayout.visibility = GONE
            highlightContainerLayout.visibility = VISIBLE
            bottomSummeryTextView.visibility = GONE
            topSummeryTextView.visibility = GONE
            correctionTextView.visibility = GONE
            noteEntity?.let { updateHighlightSelection(it.highlightColorType) }
        }
        currentStep = step
    }

    /**
     * Requires noteEntity to be non-null and throws otherwise. Callers invoke it only after
     * checking that. A summary longer than 10 characters, say 12, is passed through m.a1 and gets
     * g.a.d().p(resourceId) appended. A summary of 10 characters or fewer is returned unchanged.
     */
    private fun getSuffixNoteSummary():String{
        val note = noteEntity!!
        return if (note.summary.length > 10){
            val zoom= m.a1(note.summary).toString()
            val year= g.a.d().p(note.resourceId)
            zoom+year
        }else{
            note.summary
        }
    }

    private fun bindViews() {
        menuContainerLayout = findViewById(i.Hd)
        highlightContainerLayout = findViewById(i.Fd)
        firstStepContainerLayout = findViewById(i.Ed)
        secondStepContainerLayout = findViewById(i.Kd)
        topTriangleImageView = findViewById(i.Pd)
        bottomTriangleImageView = findViewById(i.Od)
        mainContainerView = findViewById(i.Gd)
        topSummeryTextView = findViewById(i.Nd)
        bottomSummeryTextView = findViewById(i.Md)
        firstCopyTextView = findViewById(i.Dd)
        secondCopyTextView = findViewById(i.Jd)
        drawLineTextView = findViewById(i.Cd)
        noteTextView = findViewById(i.Id)
        shareTextView = findViewById(i.Ld)
        correctionTextView = findViewById(i.Ad)

        deleteLineTextView = findViewById(i.Bd)
        colorCombineImageView = findViewById(i.zd)

        redBGImageView = findViewById(i.K5)
        blueBGImageView = findViewById(i.H5)
        yellowBGImageView = findViewById(i.L5)
        orangeBGImageView = findViewById(i.J5)
        lineBGImageView = findViewById(i.I5)
    }

    /**
     * Runs only from the constructor. Each colour circle gets c(y.m(b().o(type))). The line circle
     * gets c from b().p() and d from the LINE_ORANGE colour.
     */
    private fun setupBackgroundColors() {
        g.a.apply {
            redBGImageView.c(y.m(
                b().o(
                    HighlightColorType.COLOR_RED
                )
            ))
            blueBGImageView.c(y.m( b().o(
                HighlightColorType.COLOR_BLUE
            )))
            yellowBGImageView.c(y.m(b().o(
                HighlightColorType.COLOR_YELLOW
            )))
            orangeBGImageView.c(y.m(b().o(
                HighlightColorType.COLOR_ORANGE
            )))
            lineBGImageView.c(y.m(b().p()))
            lineBGImageView.d(y.m(b().o(
                HighlightColorType.LINE_ORANGE
            )))
        }
    }

    /**
     * Clearing all five first keeps at most one circle selected. A type with no branch here leaves
     * none selected.
     */
    private fun updateHighlightSelection(type: HighlightColorType) {
        redBGImageView.setSelected(false)
        blueBGImageView.setSelected(false)
        yellowBGImageView.setSelected(false)
        orangeBGImageView.setSelected(false)
        lineBGImageView.setSelected(false)

        when (type) {
            HighlightColorType.COLOR_RED -> redBGImageView.setSelected(true)
            HighlightColorType.COLOR_BLUE -> blueBGImageView.setSelected(true)
            HighlightColorType.COLOR_YELLOW -> yellowBGImageView.setSelected(true)
            HighlightColorType.COLOR_ORANGE -> orangeBGImageView.setSelected(true)
            HighlightColorType.LINE_ORANGE -> lineBGImageView.setSelected(true)
        }
    }


    /**
     * 根据选区位置更新浮层位置，首次显示时等布局完成后再计算。
     *
     * @param anchorX 选区的水平中心坐标
     * @param anchorY 选区的竖直基准坐标
     * @param inset 计算上方可用空间时减去的竖直偏移
     */
    fun updatePosition(anchorX: Float, anchorY: Float, inset: Float) {
        // mainContainerView sizes are 0 before layout, so the first call is posted. firstShow is
        // cleared only inside the posted runnable, so a second call made before it runs posts
        // again.
        if (firstShow) {
            post {
                layoutAroundSelection(anchorX, anchorY, inset)// 计算子视图真实可用高度（需要在 layout 完成后才能拿到实际尺寸）
                firstShow = false
            }
        } else {
            layoutAroundSelection(anchorX, anchorY, inset)
        }
    }

    /**
     * 根据选区位置设置浮层边距，并决定指示三角及笔记摘要显示在上方还是下方。
     */

    fun layoutAroundSelection(anchorX: Float, anchorY: Float, inset: Float) {
        //抬高一点点
        var eH=0
        // need becomes true only in STEP_SECOND for a note with non-empty noteText. eH then
        // reserves y.b(50) above the menu for the summary, and both summaries are given the menu's
        // width.
        var  need=false
        if (currentStep == STEP_SECOND){
            noteEntity?.let {
                if (!it.noteText.isNullOrEmpty()){
                    need=true
                    eH=y.b(50)
                    //处理宽
                    val itemW=mainContainerView.width
                    bottomSummeryTextView.width=itemW
                    topSummeryTextView.width=itemW

                }
            }

       }
        // Room left above the selection. With anchorY at 800, inset at 100, menu height at 300, eH
        // at 0 and y.b(40) evaluating to 40, space is 440.
        val space = anchorY - inset - mainContainerView.height-eH+ y.b(40)
        var ty = 0f
        // With no room above, the menu drops below the anchor and the top triangle shows.
        // Otherwise it sits above, at space minus y.b(12) (428 in the example), with the bottom
        // triangle showing.
        if (space <= 0) {
            ty = anchorY + y.b(12) + y.b(40)
            topTriangleImageView.visibility = VISIBLE
            bottomTriangleImageView.visibility = INVISIBLE

        } else {
            ty = space - y.b(12)
            bottomTriangleImageView.visibility = VISIBLE
            topTriangleImageView.visibility = INVISIBLE
        }
        // The summary goes on the far side from the selection: below the menu when the menu sits
        // below. When need is false, both summaries keep their previous visibility.
        if (need){
            if (topTriangleImageView.visibility == VISIBLE){
                topSummeryTextView.visibility= GONE
                bottomSummeryTextView.visibility= VISIBLE

                bottomSummeryTextView.text=noteEntity?.noteText?.let { m.a1(it).toString() }
            }else{
                bottomSummeryTextView.visibility= GONE
                topSummeryTextView.visibility= VISIBLE
                topSummeryTextView.text=noteEntity?.noteText?.let { m.a1(it).toString() }
            }

        }

        // Right-hand limit for the left margin, handed to y.h together with 0 and the centred x.
        val max = (c.b().toInt() - width + (c.a() * 2) ).toInt()

        var tx = 0
        // STEP_SECOND ignores anchorX and reuses the same centring as showStep.
        if (currentStep != STEP_SECOND) {
            tx = y.h(
                (anchorX - width / 2).toInt(), 0, max
            )
        } else {
            tx = (c.b().toInt() - width) / 2
        }

        val params = layoutParams as ViewGroup.MarginLayoutParams
        // A negative offset, for example when width exceeds c.b(), is floored at 0.
        params.leftMargin = if (tx >= 0) tx else 0
        params.topMargin = ty.toInt()
        layoutParams = params
    }


    override fun onClick(v: View) {
        when (v) {
            // q0.a runs after the copy even when the selection is empty and nothing is copied.
            firstCopyTextView -> {
                val text = iGetSelectTextListener.a()
                if (!text.isNullOrEmpty()) {
                    onTextOperateListener?.h(text)
                }
                onBookNoteActionListener?.a()
            }

            secondCopyTextView -> {
                if (noteEntity == null) {
                    val text = iGetSelectTextListener.a()
                    if (!text.isNullOrEmpty()) {
                        onTextOperateListener?.h(text)
                    }
                } else {
                    onTextOperateListener?.h(getSuffixNoteSummary())
                }
                onBookNoteActionListener?.a()
            }

            // Runs in the scope from o0.b(). The dialog is shown before its list is set.
            // Dismissing it hides this view, which clears noteEntity and resets to STEP_FIRST,
            // then calls q0.a. Any exception shows a toast and goes to ExceptionHandler.
            correctionTextView -> {
                o0.b().launch {
                    try {
                        val list =
                            g.a.l().F(EntranceType.FROM_CORRECTION.type)
                        val dig = com.microsoft.clarity.oc.i(context)
                        dig.show()
                        dig.j(list)

                        dig.h(onBookNoteActionListener?.b(iGetSelectTextListener.a()))

                        dig.setOnDismissListener {
                            setTextOperateViewShowState(false)
                            onBookNoteActionListener?.a()
                        }
                    } catch (e: Exception) {
                        com.microsoft.clarity.b5.ToastHelper.c(com.microsoft.clarity.kb.StringIds.J1)
                        ExceptionHandler.handleException(e)
                    }

                }
            }

            // Same routing as the second copy, but through u0.b.
            shareTextView -> {
                if (noteEntity == null) {
                    val text = iGetSelectTextListener.a()
                    if (!text.isNullOrEmpty()) {
                        onTextOperateListener?.b(text)
                    }

                } else {
                    onTextOperateListener?.b(getSuffixNoteSummary())
                }
                onBookNoteActionListener?.a()
            }

            colorCombineImageView -> {
                showStep(STEP_HIGHLIGHT)
            }

            // noteEntity may be null here when the delete button is reached without showEntity.
            deleteLineTextView -> {

                onBookNoteActionListener?.d(noteEntity)
            }

            noteTextView -> {
                onBookNoteActionListener?.e(noteEntity)
            }

            topSummeryTextView, bottomSummeryTextView -> {
                onBookNoteActionListener?.f(noteEntity)
            }

            // The colour comes from the stored "LastMarkType", falling back to yellow. Only a true
            // result from q0.c moves to STEP_SECOND. A null listener makes !! throw.
            drawLineTextView -> {
                val preType = HighlightColorType.contentOf(
                    com.microsoft.clarity.a5.a_2.b()
                        .f(
                            "LastMarkType",
                            HighlightColorType.COLOR_YELLOW.value
                        )
                )
                val drawLine = onBookNoteActionListener?.c(preType, noteEntity)
                if (drawLine!!) {
                    showStep(STEP_SECOND)
                }
            }

            // 高亮颜色点击 → 触发标记
            redBGImageView -> {
                // Unlike draw-line, the result of c is ignored and the step stays STEP_HIGHLIGHT.
                // Only the selected circle changes.
                onBookNoteActionListener?.c(HighlightColorType.COLOR_RED, noteEntity)
                updateHighlightSelection(HighlightColorType.COLOR_RED)
            }

            blueBGImageView -> {
                onBookNoteActionListener?.c(HighlightColorType.COLOR_BLUE, noteEntity)
                updateHighlightSelection(HighlightColorType.COLOR_BLUE)
            }

            yellowBGImageView -> {
                onBookNoteActionListener?.c(HighlightColorType.COLOR_YELLOW, noteEntity)
                updateHighlightSelection(HighlightColorType.COLOR_YELLOW)
            }

            orangeBGImageView -> {
                onBookNoteActionListener?.c(HighlightColorType.COLOR_ORANGE, noteEntity)
                updateHighlightSelection(HighlightColorType.COLOR_ORANGE)
            }

            lineBGImageView -> {
                onBookNoteActionListener?.c(HighlightColorType.LINE_ORANGE, noteEntity)
                updateHighlightSelection(HighlightColorType.LINE_ORANGE)
            }
        }

    }

    /**
     * The step resets to STEP_FIRST even when showing, and that step also hides both summaries.
     * noteEntity is cleared only when hiding.
     */
    fun setTextOperateViewShowState(show: Boolean) {
        this.visibility = if (show) View.VISIBLE else View.GONE
        if (!show) {
            noteEntity = null
            topSummeryTextView.visibility = View.GONE
        }
        showStep(STEP_FIRST)
    }

    /**
     * A null entity or select = true shows STEP_FIRST but leaves any earlier noteEntity in place.
     * Only a non-null entity is stored and gets STEP_SECOND.
     */
    fun showEntity(entity: NoteEntity?, select: Boolean = false) {
        if (entity == null || select) {
            showStep(STEP_FIRST)
        } else {
            this@TextSelectOperateLayout.noteEntity = entity
            showStep(STEP_SECOND)
        }

    }
}
