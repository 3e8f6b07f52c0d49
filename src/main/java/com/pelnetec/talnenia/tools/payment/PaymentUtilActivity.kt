/*
 * Reads a PaymentOption and a timeKey from the launching intent and looks up that key's record in
 * the shared static paymentCache, which must already be set before launch. On destroy, it removes
 * its own entry and drops the map once nothing is left.
 */
package com.pelnetec.talnenia.tools.payment

import android.os.Bundle
import com.pelnetec.talnenia.base.RootActivity

class PaymentUtilActivity : RootActivity() {

    companion object {
        // 以 timeKey 为键的支付记录缓存
        var paymentCache: HashMap<String, PaymentRecord>? = null
    }

    lateinit var timeKey: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val option = intent.getSerializableExtra("PaymentOption") as PaymentOption
        timeKey = intent.getStringExtra("timeKey")!!
        val record = paymentCache!![timeKey]
    }

    override fun onDestroy() {
        super.onDestroy()
        paymentCache?.remove(timeKey)
        // Resetting to null once empty means the next caller must create a fresh map before
        // launching this screen.
        paymentCache?.let { if(it.isEmpty()) paymentCache = null }
    }

}
