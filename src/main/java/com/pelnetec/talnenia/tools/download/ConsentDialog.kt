package com.pelnetec.talnenia.tools.download

import android.os.Bundle
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.lifecycleScope
import app.tts4.BaseActivity
import app.tts4.ErrorReporter2
import app.callbacks.DispatchLambda
import com.pelnetec.talnenia.R
import kotlinx.coroutines.launch

class ConsentDialog(val owner: BaseActivity, val consent: DownloadSession) :
    k.a0_2(owner, R.style.DialogStyle) {
    val pending = g1.i_2.y(null)

    init {
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        setOnCancelListener(CancelDialogListener(0, this))
        // This is launched from init, so collection starts at construction, not at show(). It runs
        // in the owner's lifecycleScope.
        owner.lifecycleScope.launch(ErrorReporter2.errorCollector, block = ConsentDialogCollector(1, this))
    }

    public override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        val composeView = ComposeView(owner)
        androidx.lifecycle.h1_2.l(composeView, owner)
        androidx.lifecycle.h1_2.m(composeView, owner)
        ty.g_2.E(composeView, owner)
        composeView.setViewCompositionStrategy(v2.o1_2.c)
        val content = DispatchLambda(25, this)
        composeView.setContent(o1.j_2(content, -834514004, true))
        setContentView(composeView)
        // Flag 2 is FLAG_DIM_BEHIND.
        getWindow()?.addFlags(2)
    }

    override fun show() {
        super.show()
        // Width is 90% of the screen, so 1080 px gives 972 px. A height of -2 is WRAP_CONTENT.
        getWindow()?.setLayout((owner.getResources().getDisplayMetrics().widthPixels * 0.9f).toInt(), -2)
    }

    companion object {
        const val INITIAL_VALUE = 0
    }
}
