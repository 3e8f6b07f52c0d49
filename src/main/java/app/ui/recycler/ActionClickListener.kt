package app.ui.recycler

import android.view.View
import androidx.viewpager.widget.ViewPager
import app.booknote.FavoriteAdapter
import app.dialog.DialogAction
import app.effects.LambdaWrapper
import app.holder.StateHolder
import app.store.ProductActivityNavigator
import app.tts4.ErrorReporter2
import com.ralterix.lib.widget.view.TabLinearLayout
import com.pelnetec.talnenia.ui.read.BookStoreAdapter
import com.pelnetec.talnenia.ui.reader.readium.RunSafelyContinuation
import coroutines.CoroutineDelays
import com.pelnetec.talnenia.entity.store.ActivityEntity
import kotlin.jvm.internal.b0_2
import listener.ClickHandler

/**
 * One listener serves four click actions chosen by mode. target and extra are cast per mode, so
 * mismatched arguments throw ClassCastException on click.
 */
class ActionClickListener : View.OnClickListener {

    val index: Int
    val target: Any
    val extra: Any
    val mode: Int

    constructor(target: Any, index: Int, extra: Any, mode: Int) {
        this.mode = mode
        this.target = target
        this.index = index
        this.extra = extra
    }

    /**
     * Same fields with extra and index in swapped order. Overload resolution depends on which
     * argument is the Int.
     */
    constructor(target: Any, extra: Any, index: Int, mode: Int) {
        this.mode = mode
        this.target = target
        this.extra = extra
        this.index = index
    }

    override fun onClick(view: View?) {
        if (mode == 0) {
            val viewPager = target as ViewPager
            val tab = extra as TabLinearLayout
            viewPager.currentItem = index
            // Redraws the tab strip so it reflects the newly selected page.
            tab.invalidate()
        } else if (mode == 1) {
            (target as ProductActivityNavigator).navigateToActivity((extra as ActivityEntity).activityId, index)
        } else if (mode == 2) {
            CoroutineDelays.launch(
                CoroutineDelays.defaultScope(),
                ErrorReporter2.errorCollector,
                null,
                RunSafelyContinuation(
                    target as b0_2,
                    extra as FavoriteAdapter,
                    this.index,
                    null,
                    9
                ),
                2
            )
        } else {
            // Reached for every mode other than 0, 1 and 2.
            val action = (target as BookStoreAdapter).secondary as LambdaWrapper
            val hint = extra as DialogAction
            // The handler runs only when this lambda returns true. A null holder skips the call,
            // and a null view throws.
            if (action.invoke() as Boolean) {
                val handler = ((target as BookStoreAdapter).primary as StateHolder).holder as ClickHandler?
                if (handler != null) {
                    handler.handleClick(view!!, hint, index.toString())
                }
            }
        }
    }
}
