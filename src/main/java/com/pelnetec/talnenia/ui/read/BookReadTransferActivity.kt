package com.pelnetec.talnenia.ui.read

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.pelnetec.talnenia.ui.reader.readium.ReadiumReaderActivity

/**
 * A screen without a view that a reader opens another book through: it starts a fresh reader
 * with the extras it was given (those of the built reader intent) and closes at once, so the
 * reader that launched it can finish without ending the new one.
 */
class BookReadTransferActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val readerIntent = Intent(this, ReadiumReaderActivity::class.java)
        intent.extras?.let { readerIntent.putExtras(it) }
        startActivity(readerIntent)
        finish()
        overridePendingTransition(0, 0)
    }
}
