package com.pelnetec.talnenia.base

import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.inputmethod.InputMethodManager

import com.ralterix.lib.base.BaseActivity
import com.gyf.immersionbar.h
import com.microsoft.clarity.ao.l
import com.microsoft.clarity.bc.a0
import com.microsoft.clarity.gc.j
import com.microsoft.clarity.kf.g
import com.microsoft.clarity.ri.b1
import com.microsoft.clarity.ri.n0
import com.microsoft.clarity.ri.o0

import org.greenrobot.eventbus.ThreadMode

open class RootActivity : BaseActivity(), n0 {

    companion object {
        /**
         * Both flags live in the companion, so they are shared by every screen extending this
         * class.
         */
        private var isForeground: Boolean = false
        private var isFirstLaunch = true
    }

    private val scope = o0.a(b1.c())
    open lateinit var immersionBar : h
    private var startTimeSeconds = -1L

    open fun skipsThemeSetup(): Boolean = false
    open fun skipsImmersionBar(): Boolean = false

    override fun g(): g = scope.g()

    @l(threadMode = ThreadMode.MAIN)
    open fun doChangeThemeEvent(event: a0) {
        if (event.a()) {
            //  無動畫設定當切換深淺色模式時
            overridePendingTransition(0, 0)
            // The flag is added to this activity's own intent, which is reused below, so its
            // extras carry into the new instance.
            this.intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            finish()
            overridePendingTransition(0, 0)
            startActivity(intent)
        } else
            recreate()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        com.microsoft.clarity.gc.c.a.s(this)

        if (!skipsThemeSetup())
            setTheme(com.microsoft.clarity.lb.a_2.a.a())

        setGestureEnabled(false)

        immersionBar = h.x0(this)
            .c(true)
            .p(false)
            .e(true)

        if (!skipsImmersionBar()) {
            if (com.microsoft.clarity.lb.a_2.a.c()) { //判斷是否暗黑模式
                immersionBar
                    .r0(false) // 亮色狀態列
                    .p0(com.microsoft.clarity.kb.g.B)
                    .U(com.microsoft.clarity.kb.g.B)
                    .W(false)
            } else {
                immersionBar
                    .r0(true)
                    .p0(com.microsoft.clarity.kb.g.h)
                    .U(com.microsoft.clarity.kb.g.h)
                    .W(true)
            }
            immersionBar.M()
        }

        if (startTimeSeconds < 0)
            startTimeSeconds = System.currentTimeMillis() / 1000
        com.microsoft.clarity.ao.c.c().o(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // This is paired with the o(this) call in onCreate, so both run once per instance.
        com.microsoft.clarity.ao.c.c().q(this)
    }

    override fun onStart() {
        // Only the first start after leaving the foreground enters here; starts while already in
        // the foreground skip it.
        if (!isForeground) {
            isForeground = true
            startTimeSeconds = System.currentTimeMillis() / 1000
            com.microsoft.clarity.gc.h.a.h("V1_App_Enter_Foreground")
            // Runs on each return to the foreground, but not on the very first one.
            if (!isFirstLaunch) {
                j.a.h(APP.getInstance())
            }
            isFirstLaunch = false
        }
        com.microsoft.clarity.gc.c.a.s(this)
        super.onStart()
    }

    override fun onStop() {
        if (!com.microsoft.clarity.gc.c.m()) {
            isForeground = false
            // Whole seconds since startTimeSeconds: a start at 1000 and a stop at 1065 logs "65".
            val duration = ((System.currentTimeMillis() / 1000) - startTimeSeconds).toString()
            com.microsoft.clarity.gc.h.a.h("V1_App_Use_Duration", "Duration", duration)
        }
        super.onStop()
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (currentFocus != null) {
            val inputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            // When a view has focus, the hide result is returned and super.onTouchEvent is not
            // called.
            return inputMethodManager.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
        } else
            return super.onTouchEvent(event)
    }
}
