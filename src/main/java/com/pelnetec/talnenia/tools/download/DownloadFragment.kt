/*
 * Forwards fragment lifecycle events to an optional listener. Create calls onPause, start calls
 * onStart, stop calls onError and destroy calls onComplete, while activity results report their
 * request and result codes as progress. With no listener, nothing is forwarded.
 */
package com.pelnetec.talnenia.tools.download

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment

class DownloadFragment(val listener: DownloadProgressListener? = null): Fragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        listener?.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        listener?.onComplete()
    }

    override fun onStart() {
        super.onStart()
        listener?.onStart()
    }

    override fun onStop() {
        super.onStop()
        listener?.onError()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        listener?.onProgress(requestCode, resultCode)
    }
}
