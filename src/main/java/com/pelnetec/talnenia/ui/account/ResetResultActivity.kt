/*
 * Shows the result screen after a password reset, whose one button leads back to login. Both the
 * button and the info layout are looked up from the inflated layout.
 */
package com.pelnetec.talnenia.ui.account

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.core.app.ActivityCompat
import com.ralterix.lib.widget.group.GroupImageTextLayout
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.base.RootActivity

class ResetResultActivity : RootActivity(), View.OnClickListener {
    lateinit var loginAgainButton: Button

    override fun onClick(v: View?) {
        // Only this button is registered, so any other view reaching here is ignored.
        if (v == loginAgainButton) {
            startActivity(Intent(this, LoginActivity::class.java))
            // Uses finishAfterTransition so any exit transition plays before this screen closes;
            // without one, it just finishes.
            ActivityCompat.finishAfterTransition(this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reset_password_result_layout)
        loginAgainButton = findViewById(R.id.reset_pwd_result_login_again_Button)

        val resetAgainImageText: GroupImageTextLayout = findViewById(R.id.reset_pwd_result_info_Layout)

        loginAgainButton.setOnClickListener(this)
    }
}
