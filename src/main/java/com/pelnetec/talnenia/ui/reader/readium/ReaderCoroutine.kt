/*
 * A two-argument suspend lambda whose mode picks its job: mode 0 packs the current resource's info
 * and an author-list fallback into a PendingNoteBatch, and other modes hand the received locator
 * to the activity.
 */
package com.pelnetec.talnenia.ui.reader.readium

import catalog.parseChapterItems
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import direction.Locator
import app.tts4.SdkInitializer

/**
 * 阅读页协程：mode 0 读取资源信息（目录为空时再取作者列表）；其他处理定位变化。
 */
internal class ReaderCoroutine(private val activity: ReadiumReaderActivity, completion: Continuation<Any?>?, private val mode: Int
) : SuspendLambda(2, completion), Function2<Any?, Continuation<Any?>?, Any?> {

    /**
     * The argument captured by create; only the locator branch reads it.
     */
    private var value: Any? = null

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        @Suppress("UNCHECKED_CAST")
        val coroutine = ReaderCoroutine(activity, completion as Continuation<Any?>, mode)
        coroutine.value = value
        @Suppress("UNCHECKED_CAST")
        return coroutine as Continuation<Unit>
    }

    override fun invoke(p1: Any?, p2: Continuation<Any?>?): Any? {
        // Each invoke builds a fresh instance through create, so value is set before invokeSuspend
        // reads it.
        return (create(p1, p2 as Continuation<Any?>) as ReaderCoroutine).invokeSuspend(Result.success(Unit))
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        when (mode) {
            0 -> {
                // Any failure from the SDK or the query becomes null info, and the chapter list is
                // then parsed from a null catalog.
                val info = runCatching {
                    val repository = SdkInitializer.requireSdk().resourceRepository
                    val resourceId = activity.resourceId
                    repository.query({ repository.loadResourceInfo(resourceId) }, true)
                }.getOrNull()
                val chapters = parseChapterItems(info?.catalog)
                // The author list is fetched only when no chapters were parsed; a failed lookup
                // gives null.
                val authorChapters = if (chapters.isEmpty()) runCatching { SdkInitializer.requireSdk().resourceRepository.findResource(activity.resourceId) }.getOrNull()?.authorList else null
                return PendingNoteBatch(info, authorChapters)
            }
            else -> {
                activity.handleLocator(value as Locator)
                return Unit
            }
        }
    }
}
