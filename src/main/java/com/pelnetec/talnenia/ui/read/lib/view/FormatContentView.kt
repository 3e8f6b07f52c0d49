/*
 * Paints a reader page: lines of word items from textPageList, then note ranges, then the current
 * selection with two drag handles. It also answers touch and text queries against that same
 * layout. dispatchDraw runs drawPages, then drawNote for each note, then drawSelectionOverlay. All
 * of them place lines with getLineTop and getLineBottom, which subtract listViewScrollY, and they
 * shift every x by contentOffsetX. Drawing records state that the touch queries read later: handle
 * centres for getTouchedDotIndex, and marker centres plus noteHitRadius for findNearestNote. Those
 * queries therefore reflect the last frame drawn. setPageList must run first, because nearly every
 * method dereferences textPageList with !!.
 */
package com.pelnetec.talnenia.ui.read.lib.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.LinearLayout
import com.microsoft.clarity.gc.y
import com.microsoft.clarity.kb.StringIds
import com.microsoft.clarity.rc.s0
import com.microsoft.clarity.sc.c
import com.microsoft.clarity.wc.f
import com.pelnetec.talnenia.entity.NoteEntity
import kotlin.math.abs
import kotlin.math.max

class FormatContentView(context : Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    /**
     * Indexed by line number, and each element is a list of word items. In the code here, an
     * item's i() is its left x, h() its width and f() its offset. The offset is what notes and
     * selection boundaries are compared against.
     */
    var textPageList : c? = null
    private var notes: List<NoteEntity>? = null
    /**
     * Holds the square of the last marker's side, because findNearestNote compares squared
     * distances. For example, a side of 40 gives 1600, so a touch counts as a hit within 40 px of
     * a marker centre.
     */
    private var noteHitRadius: Float = 0F
    private fun drawPages(canvas: Canvas) {

        val startLineNum = max(this.firstVisibleLine, 0)
        val visibleLineCount = if (this.firstVisibleLine >= 0) {
            this.visibleLineCount
        } else {
            textPageList!!.size
        }
        val endLineNum = startLineNum + visibleLineCount

        for (i in startLineNum until endLineNum) {
            val lastLineHeight = if(i == 0) 0F else textPageList!!.Q(i-1)
            val top = lastLineHeight - listViewScrollY
            if (0F <= top && top < this.height) {
                val listPageData = textPageList!![i]
                listPageData.P(canvas, this.width - contentOffsetX.toInt(), contentOffsetX, top)
            }

        }

    }

    /**
     * Invoked only by refresh, after selection.g() returns true.
     */
    var onCancelHighlightCallback: s0? = null
    /**
     * Rewritten by drawSelectionDot on every frame that shows handles, so hit testing follows the
     * handles' last drawn positions.
     */
    private val firstDotPoint = PointF()
    private val lastDotPoint = PointF()
    /**
     * Added to every drawn x. drawNoteMarker also uses it as the width of the marker column at the
     * right edge.
     */
    private var contentOffsetX: Float = c.a()
    /**
     * The value -1 means "whole list": drawing loops cover every line and getLineAt accepts any
     * line.
     */
    private var firstVisibleLine = -1
    private var visibleLineCount = -1
    /**
     * Only updateSelection edits this. Readers first copy it into selectionSnapshot with
     * selection.a, then use d()/e() as start line and index and b()/c() as end line and exclusive
     * index.
     */
    private var selection: f = f()
    private var selectionSnapshot: f = f()
    /**
     * Handles are circles of radius 15 centred 15 px below the line bottom. getTouchedDotIndex
     * accepts touches within 60 px of a centre on each axis.
     */
    private val dotRadius = 30F
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var hideNoteText = true
    /**
     * Cleared at the start of each dispatchDraw pass, then refilled by drawNoteMarker, so only
     * markers from the current frame can be hit.
     */
    private val noteMarkers: HashMap<PointF, NoteEntity> = HashMap<PointF, NoteEntity>()// PointF->NoteEntity
    var highlightColor = Color.parseColor("#44005AFF")
    var showFirstSelectedDot = true
    var showLastSelectedDot = true
    /**
     * Returns false without drawing when either line index is negative, or when the range ends
     * above the view or starts below it. The caller uses that result to decide whether to draw
     * handles. Each line's rectangle runs from a left edge to a right edge between that line's top
     * and bottom.
     */
    private fun drawSelectionRange(
        canvas: Canvas,
        selectionData: f,
        paint: Paint,
        isHighlight: Boolean
    ): Boolean {
        if (selectionData.d() < 0 || selectionData.b() < 0) return false
        if (this.getLineBottom(selectionData.b()) < 0) return false
        if (this.getLineTop(selectionData.d()) > this.height) return false

        for(i in selectionData.d() .. selectionData.b()) {
            if (i >= textPageList!!.size) break
            val oneLinePageData = textPageList!![i]
            if (oneLinePageData.isEmpty()) continue

            // A start index at or past the line length means nothing on the start line is covered.
            if (i == selectionData.d() && selectionData.e() >= oneLinePageData.size) continue

            // On the start line the range begins at the start item's x. Later lines begin at their
            // first item, clamped so the edge is never below 0.
            val l: Float =
                if (i == selectionData.d() && selectionData.e() >= 0 && selectionData.e() < oneLinePageData.size) {
                    oneLinePageData[selectionData.e()].i()
                }
                else {
                    maxOf(0F , oneLinePageData.first().i())
                }

            val t: Float = this.getLineTop(i)

            // The end index is exclusive: on the end line the range stops at that item's left x.
            // Other lines end at the last item's right edge, capped at c.b().
            val r = if (i == selectionData.b() && selectionData.c() < oneLinePageData.size) {
                oneLinePageData[selectionData.c()].i()
            } else {
                minOf(c.b(), oneLinePageData.last().i() + oneLinePageData.last().h())
            }
            val b: Float = this.getLineBottom(i)
            if (isHighlight) {
                val rect = RectF(l, t, r, b)
                rect.offset(this.contentOffsetX, 0.0f)
                canvas.drawRect(rect, paint)
            } else {
                // Underline mode draws a 5 px line at the line bottom, and it changes the stroke
                // width of the caller's paint.
                paint.strokeWidth = 5F
                canvas.drawLine(l + contentOffsetX, b, r + contentOffsetX, b, paint)
            }
        }
        return true
    }
    /**
     * Draws a square in the right margin. Padding is 10% of contentOffsetX and the side is
     * contentOffsetX minus two paddings. The top is pushed below the previous marker's bottom, so
     * consecutive notes stack instead of overlapping. Example: contentOffsetX 50 gives padding 5
     * and side 40; a line top of 90 after a previous bottom of 100 gives top 105 and bottom 145.
     * The bottom is returned for the next note.
     */
    private fun drawNoteMarker(canvas: Canvas, index: Int, paint: Paint, lastHeight : Float, noteEntity: NoteEntity): Float {
        val padding = contentOffsetX * 0.1F
        val rxy = RectF(0.0f, 0.0f, 0.0f, 0.0f)
        val top: Float = this.getLineTop(index)
        rxy.top = kotlin.math.max(top, lastHeight + padding)
        val r = this.right.toFloat()

        val size = contentOffsetX - padding * 2
        rxy.left = r - contentOffsetX + padding
        paint.style = Paint.Style.FILL
        rxy.right = rxy.left + size
        rxy.bottom = rxy.top + size
        canvas.drawRect(rxy, paint)
        noteHitRadius = size * size
        noteMarkers[PointF(rxy.centerX(), rxy.centerY())] = noteEntity
        return rxy.bottom
    }

    /**
     * Runs only when selection.f() is true and a page list exists. The handles are drawn in red,
     * and only when the range was actually drawn on screen.
     */
    private fun drawSelectionOverlay(canvas: Canvas) {
        if (selection.f() && textPageList != null) {
            selection.a(selectionSnapshot)
            paint.color = highlightColor
            val drawn = drawSelectionRange(canvas, selectionSnapshot, paint, true)
            if (drawn) {
                paint.color = Color.RED
                if (showFirstSelectedDot) {
                    drawSelectionDot(
                        canvas,
                        paint,
                        selectionSnapshot.d(),
                        selectionSnapshot.e(),
                        contentOffsetX,
                        true
                    )
                }
                if (showLastSelectedDot) {
                    drawSelectionDot(
                        canvas,
                        paint,
                        selectionSnapshot.b(),
                        selectionSnapshot.c(),
                        contentOffsetX,
                        false
                    )
                }
            }
        }
    }

    /**
     * Yields 0 when there is no child at index 0 or firstVisibleLine is 0 or less. Otherwise it
     * yields Q of the line before the first visible one, so that line's top becomes 0. Example:
     * firstVisibleLine 3 gives getLineTop(3) = Q(2) − Q(2) = 0.
     */
    private val listViewScrollY: Float
        get() {
            val child = this.getChildAt(0) ?: return 0.0f
            if (this.firstVisibleLine > 0) {
                return this.textPageList!!.Q(this.firstVisibleLine - 1)
            }
            return 0.0f
        }

    /**
     * The handle x is 0 on an empty line, the item's x when charNum is inside the line, or the
     * last item's right edge otherwise. A vertical bar spans the line, with a circle hanging below
     * it.
     */
    private fun drawSelectionDot(
        canvas: Canvas,
        paint: Paint,
        lineNum: Int,
        charNum: Int,
        contentOffsetX: Float,
        first: Boolean
    ) {
        var listPageData = textPageList!![lineNum]
        var x: Float

        if (listPageData.isEmpty()) {
            x = 0.0f
        } else if (charNum < listPageData.size) {
            x = listPageData[charNum].i()
        } else {
            x =
                listPageData.last().i() + listPageData.last().h()
        }

        val top: Float = this.getLineTop(lineNum)
        val bottom: Float = this.getLineBottom(lineNum)
        x += contentOffsetX
        canvas.drawLine(x, top, x, bottom, paint)
        canvas.drawCircle(x, bottom + this.dotRadius / 2.0f, this.dotRadius / 2.0f, paint)
        if (first) {
            this.firstDotPoint.x = x
            this.firstDotPoint.y = bottom + this.dotRadius / 2.0f

        } else {
            this.lastDotPoint.x = x
            this.lastDotPoint.y = bottom + this.dotRadius / 2.0f

        }

    }

    /**
     * Replaces the note list and redraws. hideNoteText suppresses the margin markers but not the
     * highlights.
     */
    fun setNotes(selectionList: List<NoteEntity>, hideNoteText: Boolean) {
        this.notes = selectionList
        this.hideNoteText = hideNoteText
        invalidate()
    }


    /**
     * Does not call invalidate, so the caller must trigger a redraw after changing the page list.
     */
    fun setPageList(pageList: c?, firstVisibleLine: Int, visibleLineCount: Int) {
        this.textPageList = pageList
        this.firstVisibleLine = firstVisibleLine
        this.visibleLineCount = visibleLineCount
    }

    /**
     * first = true moves the start point (j/k), and false moves the end point (h/i). The view then
     * redraws.
     */
    fun updateSelection(newLineNum: Int, newCharNum: Int, first: Boolean) {

        if (first) {
            this.selection.j(newLineNum)
            selection.k(newCharNum)
        } else {
            this.selection.h(newLineNum)
            selection.i(newCharNum)
        }
        this.invalidate()
    }

    /**
     * Redraws and notifies onCancelHighlightCallback only when selection.g() returns true.
     */
    fun refresh() {
        if (this.selection.g()) {
            this.invalidate()
            if (onCancelHighlightCallback != null) {
                onCancelHighlightCallback!!.a()

            }
        }
    }

    /**
     * Returns true without checking anything when selection.f() is false.
     */
    fun isSelectionValid(): Boolean {
        if (this.selection.f()) {
            this.selection.a(this.selectionSnapshot)
            // 检查选中的范围内是否有特殊字符
            var hasNoSpecialWord = false
            for (i in this.selectionSnapshot.d()..this.selectionSnapshot.b()) {
                val listPageData = this.textPageList!![i]
                // Covers items from the start index on the first line up to the exclusive end
                // index on the last line. The size check below stops an end index that overruns
                // the line.
                for (j in (if (i == this.selectionSnapshot.d()) this.selectionSnapshot.e() else 0) until (if (i == this.selectionSnapshot.b()) this.selectionSnapshot.c() else listPageData.size)) {

                    if (j >= listPageData.size) {
                        break
                    }
                    val wordData = listPageData[j]
                    // Any item with m() true or a negative f() rejects the whole selection, shows
                    // StringIds.J and returns false.
                    if (wordData.m() || wordData.f() < 0) {
                        com.microsoft.clarity.b5.ToastHelper.c(StringIds.J)
                        return false
                    }
                    if (!wordData.n()) {
                        hasNoSpecialWord = true
                    }

                }
            }

            // Fails with StringIds.X1 when every covered item had n() true, including when no item
            // was covered at all.
            if (!hasNoSpecialWord) {
                com.microsoft.clarity.b5.ToastHelper.c(StringIds.X1)
                return false
            }

        }
        return true
    }

    /*
	绘制笔记
	 */
    fun drawNote(canvas: Canvas, noteEntity: NoteEntity, lastHeight: Float): Float {

        val startLineNum = max(this.firstVisibleLine, 0)
        val visibleLineCount = if (this.firstVisibleLine >= 0) {
            this.visibleLineCount
        } else {
            textPageList!!.size
        }
        val endLineNum = startLineNum + visibleLineCount
        var fs = f()


        var hasSelectStart = false
        var hasSelectEnd = false

        for (i in startLineNum .. (endLineNum-1)) {
            var listPageData = textPageList!![i]
            if (!listPageData.isEmpty()) {
                if (!hasSelectStart) {
                    // Lines whose last offset is below wordStartOffset are skipped. The start is
                    // the first item whose offset reaches wordStartOffset.
                    if (noteEntity.wordStartOffset <= listPageData.last().f()) {

                        for ( j in listPageData.indices) {

                            if (noteEntity.wordStartOffset <= listPageData[j].f()) {

                                fs.j(i)
                                fs.k(j)

                                hasSelectStart = true
                                break
                            }
                        }
                    } else {
                        continue
                    }
                }

                if (!hasSelectEnd) {
                    val endOffset = listPageData.last().f()
                    // A negative last offset stops the search. The end then keeps whatever an
                    // earlier line's fallback set, and the fallback after the loop is skipped.
                    if (endOffset < 0) {
                        hasSelectEnd = true
                        break
                    } else if(noteEntity.wordEndOffset <= endOffset) {
                        for (j in listPageData.indices) {
                            if (noteEntity.wordEndOffset <= listPageData[j].f()) {
                                fs.h(i)
                                fs.i(j)
                                hasSelectEnd = true
                                break
                            }
                        }
                    }else {
                        // The note runs past this line, so the end is provisionally this line's
                        // length. A later line overwrites it.
                        fs.h(i)
                        fs.i(listPageData.size)

                    }

                }
            }

            if (hasSelectEnd) {
                break
            }
        }

        // When no visible line reached wordEndOffset, the note is cut at the end of the last
        // visible line.
        if (!hasSelectEnd) {
            fs.h(endLineNum - 1)
            fs.i(this.textPageList!![endLineNum - 1].size)
        }
        // An empty range draws nothing and leaves the marker stacking height unchanged.
        if (fs.d() == fs.b() && fs.e() == fs.c()) return lastHeight

        val paint = Paint(Paint.ANTI_ALIAS_FLAG)

        paint.setColor(y.l(noteEntity.highlightColorType))

        // markStyle 0 gives a filled highlight, and any other value gives an underline. The colour
        // comes from y.l for the note's highlightColorType.
        drawSelectionRange(canvas, fs, paint,noteEntity.markStyle == 0 )

        // A marker is drawn only for notes with text while hideNoteText is false. Its bottom
        // becomes the stacking height for the next note.
        if (!noteEntity.noteText.isNullOrEmpty() && !this.hideNoteText) {
            return drawNoteMarker(canvas, fs.d(), paint, lastHeight, noteEntity)
        }
        return lastHeight
    }

    /**
     * lastHeight restarts at 0 each frame and is threaded through the notes in list order. The
     * selection is painted after the notes so it lies on top, and child views are drawn last.
     */
    override fun dispatchDraw(canvas: Canvas) {
        if (this.textPageList != null) {
            drawPages(canvas)
        }

        noteMarkers.clear()

        if (!this.notes.isNullOrEmpty()) {
            var lastHeight = 0F
            for (i in notes!!) {
                lastHeight = drawNote(canvas, i, lastHeight)
            }

        }
        drawSelectionOverlay(canvas)
        super.dispatchDraw(canvas)

    }

    /**
     * Returns f() of the first item on the first line whose top lies inside the view. It returns
     * -1 when that line has no items or no line is visible.
     */
    fun getFirstWordLocation(): Int {
        val startLineNum = max(this.firstVisibleLine, 0)
        val visibleLineCount = if (this.firstVisibleLine >= 0) {
            this.visibleLineCount
        } else {
            textPageList!!.size
        }
        val endLineNum = startLineNum + visibleLineCount

        for (i in startLineNum until endLineNum) {
            val lastLineHeight = if(i == 0) 0F else textPageList!!.Q(i-1)
            val top = lastLineHeight - listViewScrollY
            if (0F <= top && top < this.height) {
                //可能为空
                try {
                    return textPageList!![i][0].f()
                }catch (ignore: Exception) {
                    return -1
                }
            }
        }
        return -1
    }

    /**
     * Returns the first note, in list order, whose offset span contains the whole selected span.
     * It returns null with no selection.
     */
    fun getSelectNoteEntity() : NoteEntity? {
        val listAry = getSelectedWordsBoundary()
        if (listAry.size == 2) {
            val start = listAry[0]
            val end = listAry[1]
            for (noteEntity in notes.orEmpty()) {
                if (start >= noteEntity.wordStartOffset && end <= noteEntity.wordEndOffset) {
                    return noteEntity
                }
            }

        }
        return null

    }

    /**
     * Returns an empty list with no selection, otherwise [start, end] as offsets with end
     * exclusive. A start index past its line moves to index 0 of the following lines until an item
     * exists. The end walks back to the nearest non-empty line, taking that line's length when it
     * is earlier than the end line.
     */
    fun getSelectedWordsBoundary(): java.util.ArrayList<Int> {
        val pair = java.util.ArrayList<Int>()
        if (this.selection.f()) {
            this.selection.a(this.selectionSnapshot)
            var end = selectionSnapshot.c()
            var endLine = selectionSnapshot.b()
            var start = 0
            var startLine = selectionSnapshot.d()
            var charNum = selectionSnapshot.e()
            for (i in startLine..endLine) {
                if (charNum < textPageList!![i].size) {
                    start = textPageList!![i][charNum].f()
                    startLine = i
                    // 有存在的 word
                    break
                } else {
                    charNum = 0
                }
            }

            for (i in endLine downTo startLine) {
                if (!textPageList!![i].isEmpty()) {
                    end = if (endLine != i) {
                        textPageList!![i].size
                    } else {
                        selectionSnapshot.c()
                    }
                    endLine = i
                    // 有存在的 word
                    break
                }
            }

            var wordData = textPageList!![endLine]
            // An end index past the line yields the last offset + 1. Example: items with f 200–209
            // and index 10 give 210.
            end = if (end >= wordData.size) {
                wordData.last().f() + 1
            } else {
                wordData[end].f()
            }
            pair.add(start)
            pair.add(end)
        }

        return pair

    }

    /**
     * Returns 1 for the start handle, 2 for the end handle and 0 for neither. The start handle is
     * tested first, so it wins when the two overlap.
     */
    fun getTouchedDotIndex(x: Float, y: Float): Int {
        if (abs((x - this.firstDotPoint.x).toDouble()) < (this.dotRadius * 2.0) && abs((y - this.firstDotPoint.y).toDouble()) < ((this.dotRadius * 2.0))) {
            return 1
        } else {
            return if (abs((x - this.lastDotPoint.x).toDouble()) < (this.dotRadius * 2.0) && abs((y - this.lastDotPoint.y).toDouble()) < ((this.dotRadius * 2.0))) (2) else (0)
        }
    }

    /**
     * Lines outside the list give 0.
     */
    fun getLineBottom(line: Int): Float {
        return if (line >= 0 && line < this.textPageList!!.size) {
            this.textPageList!!.Q(line) - this.listViewScrollY
        } else {
            0.0f
        }
    }

    /**
     * Converts a view y to a content y by adding the scroll, then asks O for the line. Lines
     * outside the visible window give -1 unless the whole list is shown.
     */
    fun getLineAt(y: Float): Int {
        val line = textPageList!!.O(y + this.listViewScrollY)
        return if (this.firstVisibleLine < 0 || (line >= this.firstVisibleLine && line < this.firstVisibleLine + this.visibleLineCount)) {
            line
        } else {
            -1
        }
    }

    fun getLineTop(line: Int): Float {
        return if (line != 0 && line <= this.textPageList!!.size) {
            this.textPageList!!.Q(line - 1) - this.listViewScrollY
        } else {
            0.0f
        }
    }

    fun getTextBefore(prevWord: Int): String {
        val stringBuilder = StringBuilder()
        if (this.selection.f()) {
            this.selection.a(this.selectionSnapshot)

            var rev = this.getFirstWordLocation() <= prevWord
            var startLineNum = 0
            var endLineNum = selectionSnapshot.b()
            if (rev) {
                startLineNum = selectionSnapshot.d()
                endLineNum = textPageList!!.size - 1
            }
            var writeSpace = false
            val pendingBreaks = StringBuilder()
            for (i in startLineNum .. endLineNum) {

                var line = textPageList!![i]

                // Blank lines queue a "\n\n" only after text has been written. The queue is
                // flushed just before the next collected item, so trailing blank lines add
                // nothing.
                if (line.isEmpty()) {
                    if (writeSpace) {
                        pendingBreaks.append("\n\n")
                    }
                    continue
                }
                for (j in line.indices) {
                    if (rev) {
                        if (line[j].f() >= prevWord) break
                        if (i == selectionSnapshot.d() && j < selectionSnapshot.e()) continue
                    } else {
                        if (line[j].f() < prevWord) continue
                        if (i == selectionSnapshot.b() && j >= selectionSnapshot.c()) break
                    }
                    writeSpace = true
                    stringBuilder.append(pendingBreaks)
                    pendingBreaks.setLength(0)
                    // Items with n() true still count as collected, but contribute no text.
                    if (!line[j].n()) {
                        stringBuilder.append(line[j].g())
                    }

                }
            }

        }
        return stringBuilder.toString()
    }

    /**
     * Scans every line in order and returns at the first item whose offset reaches wordTo. It
     * appends g() of items at or past wordFrom that have n() false.
     */
    fun getTextBetween(wordFrom: Int, wordTo: Int): String {
        val builder = StringBuilder()
        for (list in textPageList!!) {
            for (wordInfo in list) {
                if (wordInfo.f() >= wordTo) {
                    return builder.toString()
                }
                if (wordInfo.f() >= wordFrom && !wordInfo.n()) {
                    builder.append(wordInfo.g())

                }
            }
        }
        return builder.toString()
    }


    /*
    判断触摸点是否在样式文本上，返回对应的笔记
     */
    fun getNoteAtPoint(touchX: Float, touchY: Float): NoteEntity? {
        // Finds the item whose horizontal span contains the touch x, corrected by contentOffsetX.
        // Of the notes whose inclusive span contains that item's offset, the last one in list
        // order is returned.
        if (notes.isNullOrEmpty() ) return null

        val lineNum = getLineAt(touchY)
        if (lineNum < 0) return null
        var listPageData = textPageList!![lineNum]
        var targetY = touchX - contentOffsetX
        var findNoteEntity: NoteEntity? = null
        for (wordData in listPageData) {
            if (targetY >= wordData.i() && targetY <= wordData.i() + wordData.h()) {
                for(note in notes!!) {
                    if (wordData.f() >= note.wordStartOffset && wordData.f() <= note.wordEndOffset) {
                        findNoteEntity = note
                    }
                }
                break
            }
        }

        if (findNoteEntity != null) return findNoteEntity

        return null
    }

    /**
     * Picks the marker centre with the smallest squared distance below noteHitRadius. Before any
     * marker is drawn that limit is 0, so nothing is returned.
     */
    fun findNearestNote(x: Float, y: Float): NoteEntity? {
        var minRadius = noteHitRadius
        var result: NoteEntity? = null
        if (!noteMarkers.isEmpty()) {
            for (entry in noteMarkers.entries) {
                val distance =
                    (entry.key.x - x) * (entry.key.x - x) + (entry.key.y - y) * (entry.key.y - y)
                if (distance < minRadius) {
                    result = entry.value
                    minRadius = distance
                }
            }
        }
        return result
    }


}
