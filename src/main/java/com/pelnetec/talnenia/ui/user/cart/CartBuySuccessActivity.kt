/*
 * Shows the cart purchase-success layout, unless redirectIfRestricted returns true, in which case
 * onCreate stops before setting any content.
 */
package com.pelnetec.talnenia.ui.user.cart

import android.os.Bundle
import app.tts4.BaseActivity
import com.pelnetec.talnenia.R

class CartBuySuccessActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (redirectIfRestricted()) return
        setContentView(R.layout.activity_cart_buy_success_layout)
    }
}
