/*
 * Shows the account-deletion result layout, unless redirectIfRestricted returns true, in which
 * case onCreate stops before setting any content.
 */
package com.pelnetec.talnenia.ui.user

import android.os.Bundle
import app.tts4.BaseActivity
import com.pelnetec.talnenia.R

class DeleteAccountResultActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (redirectIfRestricted()) return
        setContentView(R.layout.activity_delete_account_result_layout)
    }
}
