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
     * The seventh argument must be a Number and is moved to the first position as a Long. p4 and
     * p6 may be null. Any other wrong type throws ClassCastException.
     */
    override fun invoke(p1: Any?, p2: Any?, p3: Any?, p4: Any?, p5: Any?, p6: Any?, p7: Any?): Any? = when (variant) {
        0 -> (receiver as ReaderAnchorFactory).create(
            (p7 as Number).toLong(), p1 as String, p2 as String, p3 as String, p4 as String?, p5 as String, p6 as String?
        )

        else -> (receiver as ReaderAnchorFactory).create(
            (p7 as Number).toLong(), p1 as String, p2 as String, p3 as String, p4 as String?, p5 as String, p6 as String?
        )
    }
}
