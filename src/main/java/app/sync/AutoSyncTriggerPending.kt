package app.sync

import com.pelnetec.talnenia.drm.DrmDispatchFunction
import com.pelnetec.talnenia.tools.download.DownloadCallbacks
import com.pelnetec.talnenia.ui.reader.readium.ReaderFunctionReference
import com.pelnetec.talnenia.ui.reader.readium.ReaderLambda3
import com.pelnetec.talnenia.ui.reader.readium.ReadiumTaskLambda

/**
 * Members of AutoSyncTrigger that nothing in the app calls; moved out unchanged: they need
 * ReaderFunctionReference (a compiled function-reference class that exists nowhere), and the
 * arguments don't fit DownloadCallbacks(scope, mutex, check, onResult).
 */
private object AutoSyncTriggerPending {

    @JvmField
    val ownerStore = DownloadCallbacks(
        ReaderFunctionReference(
            1, this, AutoSyncTrigger::class.java, "currentOwnerKey",
            "currentOwnerKey(Lkotlin/coroutines/Continuation;)Ljava/lang/Object;", 0, 4
        ),
        DrmDispatchFunction(27),
        ReadiumTaskLambda(1, 2, null),
        ReaderLambda3(25)
    )
}
