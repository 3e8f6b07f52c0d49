/*
 * Starts the sync service and then hands the purchased-data and shelf sync blocks, in that order,
 * to a shared SerialSyncChain. The chain's scope runs on the IO dispatcher with the error
 * collector attached.
 */
package app.sync

import android.content.Context
import app.chain.SerialSyncChain
import app.tts4.SdkInitializer
import app.tts4.ErrorReporter2
import app.vault.UserScope
import com.pelnetec.talnenia.drm.DrmDispatchFunction
import com.pelnetec.talnenia.ui.reader.readium.ReaderLambda3
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tw.d0_2

/**
 * 对外同步入口。
 */
object UserDataSync {

    /** 同步块执行链，运行在 IO 调度器上，异常交给统一的错误上报。 */
    @JvmField
    val syncChain = SerialSyncChain(
        CoroutineScope(d0_2.e() + Dispatchers.IO + ErrorReporter2.errorCollector),
        DrmDispatchFunction(26),
        ReaderLambda3(23),
        18
    )

    /** 启动同步服务，并把已购与书架同步块交给执行链。 */
    fun start(context: Context, owner: UserScope) {
        // startSync calls ensureCurrent on the owner first, so a failing check stops start before
        // any block is queued.
        SyncLauncher.startSync(context, owner)
        val syncClient = SdkInitializer.requireSdk().syncClient
        // 每个同步块带上名称，执行时由 owner 显式传递用户身份。
        val blocks = listOf(
            NamedCallback({ syncClient.syncPurchasedData() }, "purchased"),
            NamedCallback({ syncClient.syncShelfList() }, "shelf")
        )
        val chain = syncChain
        // The launch returns at once, so start does not wait for the blocks to finish.
        chain.scope.launch { chain.runBlocks(blocks, owner) }
    }
}
