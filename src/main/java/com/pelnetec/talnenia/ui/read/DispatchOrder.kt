package com.pelnetec.talnenia.ui.read

/**
 * The drawer's posted steps, chosen by kind: 0 plays the opening animation once the layout has a
 * height (the first commit's [MenuRevealRunnable] index 0, the reverse of
 * [NoteMarkFragment.hideWithAnimation]); 1 closes the drawer once the closing animation has run.
 */
class DispatchOrder(val kind: Int, val fragment: NoteMarkFragment) : Runnable {
    override fun run() {
        when (kind) {
            0 -> MenuRevealRunnable(0, fragment).run()
            1 -> if (fragment.isAdded) fragment.dismissAllowingStateLoss()
            else -> throw IllegalArgumentException("DispatchOrder kind $kind")
        }
    }
}
