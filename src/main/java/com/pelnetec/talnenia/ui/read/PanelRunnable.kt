/*
 * Opens or closes the panel of BookCatalogFragment2: mode 0 animates it in, and any other mode
 * calls setPanelVisible(false, false).
 */
package com.pelnetec.talnenia.ui.read

import android.animation.ObjectAnimator

class PanelRunnable(
    private val host: BookCatalogFragment2,
    private val mode: Int
) : Runnable {

    override fun run() {
        when (mode) {
            0 -> {
                val panel = host.rootContainerLayout
                // The panel starts one panel height below its resting place and slides up over 300
                // ms while the mask fades from 0.2 to full alpha; the listeners make both views
                // visible at the start.
                val slideAnim = ObjectAnimator.ofFloat(panel, "translationY", panel.height.toFloat(), 0.0F)
                slideAnim.setDuration(300L)
                slideAnim.addListener(PanelAnimatorListener(host, 0))
                slideAnim.start()

                val mask = host.maskView
                val fadeAnim = ObjectAnimator.ofFloat(mask, "alpha", 0.2F, 1.0F)
                fadeAnim.addListener(PanelAnimatorListener(host, 1))
                fadeAnim.setDuration(300L)
                fadeAnim.start()
            }
            else -> host.setPanelVisible(false, false)
        }
    }
}
