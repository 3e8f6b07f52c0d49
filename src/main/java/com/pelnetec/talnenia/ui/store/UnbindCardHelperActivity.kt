/*
 * Sets a fixed layout with no further logic, unless redirectIfRestricted() returns true first.
 */
package com.pelnetec.talnenia.ui.store

import android.os.Bundle
import app.tts4.BaseActivity
import com.pelnetec.talnenia.R

class UnbindCardHelperActivity : BaseActivity() {
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (redirectIfRestricted()) return
        setContentView(R.layout.activity_unbind_crdeit_card_layout)
    }
}
