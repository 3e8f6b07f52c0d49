/*
 * Pairs startActivity and startActivityForResult with applyEnterAnimation, and finish with
 * applyExitAnimation. Each calls overridePendingTransition right after the platform call, as that
 * method requires. Subclasses override either method to change or drop the TransitionAnims
 * animations.
 */
package com.ralterix.lib.base

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.microsoft.clarity.j4.TransitionAnims

open class BaseRootActivity : AppCompatActivity() {

    open fun applyEnterAnimation() {
        overridePendingTransition(TransitionAnims.slideInRight, TransitionAnims.stay)
    }

    open fun applyExitAnimation() {
        overridePendingTransition(TransitionAnims.stay, TransitionAnims.slideOutRight)
    }

    override fun finish() {
        super.finish()
        applyExitAnimation()
    }

    override fun startActivity(intent: Intent) {
        super.startActivity(intent)
        applyEnterAnimation()
    }

    override fun startActivityForResult(intent: Intent, requestCode: Int) {
        super.startActivityForResult(intent, requestCode)
        applyEnterAnimation()
    }

}
