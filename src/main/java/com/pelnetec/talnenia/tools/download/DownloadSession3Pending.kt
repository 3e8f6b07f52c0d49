package com.pelnetec.talnenia.tools.download

import app.ui.StateMachineLambda
import com.bumptech.glide.k0
import java.util.concurrent.CancellationException

// DownloadSession3.runWithAccount, moved out of the class unchanged: it needs k0 and
// StateMachineLambda, which are still missing.

/**
 * 同账号下的普通下载操作使用
 */
suspend fun DownloadSession3.runWithAccount(op: (Any?) -> Any?): Any? {
    // Without a remote account the operation is cancelled instead of run.
    val slot = remoteAccount ?: throw CancellationException("下载缺少原始账号操作")
    return k0(slot, StateMachineLambda(this, op, null))
}
