package account.store

import app.shelf.entity.HomeShelfItemCombineFactory
import kotlin.jvm.functions.Function16
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * 绑定函数引用的适配器
 */
class Call16Adapter(
  arity: Int,
  flags: Int,
  `$class`: Class<*>,
  boundReceiver: Any?,
  functionName: String?,
  signature: String?,
) : FunctionReferenceImpl(
  arity, boundReceiver, `$class`, functionName, signature, flags
), Function16<Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?> {
  /**
   * The constructor takes flags before the class and receiver, unlike the adapters that carry an
   * adapter index.
   */
  override fun invoke(
      itemId: Any?, resourceId: Any?, resourceName: Any?, cover: Any?, rawDataStatus: Any?, syncKey: Any?, startTime: Any?, endTime: Any?, lastVisitTime: Any?,
      archiveId: Any?, archiveName: Any?, title: Any?, chapterString: Any?, position: Any?, uploadStatus: Any?, progress: Any?
  ): Any {
    // All casts are exact and nullable. Null passes, but an Integer in a Long slot such as syncKey
    // throws instead of widening.
    return (receiver as HomeShelfItemCombineFactory).create(
        itemId as String?,
        resourceId as String?,
        resourceName as String?,
        cover as String?,
        rawDataStatus as Int?,
        syncKey as Long?,
        startTime as Long?,
        endTime as Long?,
        lastVisitTime as Long?,
        archiveId as String?,
        archiveName as String?,
        title as String?,
        chapterString as String?,
        position as Int?,
        uploadStatus as Int?,
        progress as Int?
    )
  }
}
