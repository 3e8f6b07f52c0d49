package account.store

import app.kind.ReaderAnchorFactory
import kotlin.jvm.functions.Function7

class MapperReference(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
    val variant: Int,
) : kotlin.jvm.internal.FunctionReferenceImpl(arity, receiver, owner, name, signature, flags),
    Function7<Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?> {
    /**
     * The seventh argument must be a Number and is moved to the first position as a Long. chapterHref and
     * confidence may be null. Any other wrong type throws ClassCastException.
     */
    override fun invoke(ownerKind: Any?, ownerId: Any?, resourceId: Any?, chapterHref: Any?, anchorJson: Any?, confidence: Any?, updateTime: Any?): Any? = when (variant) {
        0 -> (receiver as ReaderAnchorFactory).create(
            (updateTime as Number).toLong(), ownerKind as String, ownerId as String, resourceId as String, chapterHref as String?, anchorJson as String, confidence as String?
        )

        else -> (receiver as ReaderAnchorFactory).create(
            (updateTime as Number).toLong(), ownerKind as String, ownerId as String, resourceId as String, chapterHref as String?, anchorJson as String, confidence as String?
        )
    }
}
