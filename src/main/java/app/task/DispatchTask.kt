/*
 * Runnable that carries its work as a numeric kind plus two untyped slots, first and second, and
 * casts them back in run() according to that kind. It covers several jobs: passing a TTS state to
 * a listener, the reader's status bar, the reader's back-to-page prompt, resetting the
 * pull-to-bookmark header, a view tied to horizontal scrolling, and scrolling a category list.
 * Each slot's type must match its kind, or the cast in run() throws ClassCastException.
 */
package app.task

import android.view.View
import android.webkit.WebView
import android.widget.HorizontalScrollView
import app.store.BookDetailBinder2
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.tts.service.TtsMediaService
import com.pelnetec.talnenia.tts.service.TtsPlaybackListener
import com.pelnetec.talnenia.ui.reader.readium.PageNumbers
import com.pelnetec.talnenia.ui.reader.readium.ReadiumReaderActivity
import com.pelnetec.talnenia.ui.store.NewBookListActivity
import direction.Locator
import kotlin.jvm.internal.Ref
import app.reader.option.ReaderToolbarLayout
import app.player.PlayerState

/** 按 [kind] 分派执行的 Runnable。 */
class DispatchTask(@JvmField val kind: Int, @JvmField val first: Any?, @JvmField val second: Any?) :
    Runnable {

    /**
     * Always builds kind 10, storing the listener in first and the state in second.
     */
    constructor(listener: TtsPlaybackListener, state: PlayerState, service: TtsMediaService) :
        this(10, listener, state)

    override fun run() {
        when (kind) {
            // The stored state is paired with the service's playback state as read when run()
            // executes, not when the task was built.
            10 -> (first as TtsPlaybackListener).notifyState(second as PlayerState, TtsMediaService.getPlaybackState())
            // Acts only when the activity is still alive and the decor view lacks both bits; for
            // example, a visibility of 2 gives 2 and 6 = 2, which is not 6, so the toolbar is
            // called.
            14 -> {
                val activity = first as ReadiumReaderActivity
                val toolbar = second as ReaderToolbarLayout
                // 6 = SYSTEM_UI_FLAG_HIDE_NAVIGATION | SYSTEM_UI_FLAG_FULLSCREEN
                if (!activity.isFinishing && !activity.isDestroyed
                    && (activity.getWindow().getDecorView().getSystemUiVisibility() and 6) != 6
                ) {
                    toolbar.setStatusBarShowState(activity, false)
                }
            }
            15 -> {
                val activity = first as ReadiumReaderActivity
                val pageLocator = second as Locator
                // Without this layout the whole branch does nothing.
                val scopeConfirm = activity.scopeConfirmLayout
                if (scopeConfirm != null) {
                    val currentHref = pageLocator.href.toString()
                    val hrefIndex = activity.hrefIndex()

                    // 查询当前章节索引
                    val chapterIdx = if (hrefIndex != null) {
                        hrefIndex.indexOf(currentHref)
                    } else {
                        -1
                    }

                    // 仅在目标章节内计算绝对页码
                    val absoluteNum = if (chapterIdx >= 0 && currentHref == activity.targetChapterHref) {
                        // getOrNull gives 0 when the chapter index is past the end of the
                        // start-page array, so no index exception is thrown.
                        val chapterStartPage = (activity.pageTable.chapterStartPages as IntArray).getOrNull(chapterIdx) ?: 0
                        PageNumbers.absolutePageNumber(
                            chapterIdx,
                            PageNumbers.pageOffset(activity.targetChapterStartPage, chapterStartPage, activity.targetChapterPageCount),
                            activity.pageTable.chapterStartPages
                        )
                    } else {
                        0
                    }

                    // Prefers a positive absolute page, then the locator's position, and otherwise
                    // an empty value inside the formatted title.
                    val pageNumValue = when {
                        absoluteNum > 0 -> absoluteNum.toString()
                        pageLocator.locations.position != null -> pageLocator.locations.position.toString()
                        else -> ""
                    }

                    scopeConfirm.setBackTitle(String.format(activity.getString(R.string.back_to_page), pageNumValue))
                    scopeConfirm.setVisibility(android.view.View.VISIBLE)
                }
            }
            16 -> {
                val refreshHeader = first as View
                val activity = second as ReadiumReaderActivity

                // 1. 隐藏头部
                refreshHeader.visibility = View.GONE

                // 2. 重置文字为默认值
                val tvPull = activity.pullHintText
                // Safe calls skip any view the activity does not currently hold.
                tvPull?.setText(R.string.pull_down_add_bookmark)

                // 3. 重置箭头方向
                val ivArrow = activity.pullArrow
                ivArrow?.rotation = 0f

                // 4. 重置状态标志
                activity.isPullTriggered = false
            }
            28 -> {
                val view = first as View
                val scrollView = second as HorizontalScrollView
                // True while content still extends past the right edge; the view's visibility is
                // whatever visibilityOf maps that flag to.
                val visible = scrollView.canScrollHorizontally(1)
                view.visibility = BookDetailBinder2.visibilityOf(visible)
            }
            else -> {
                // Every kind other than 10, 14, 15, 16 and 28 lands here.
                val activity = first as NewBookListActivity
                val scrollToPosition = second as Ref.IntRef
                // The IntRef is read when run() executes, so a value written after the task was
                // created is the one used.
                activity.categoryRecyclerView.scrollToPosition(scrollToPosition.element)
            }
        }
    }
}
