/*
 * Wraps one of three owners behind a single one-argument function and picks the behaviour by a
 * kind tag fixed at construction. Only the public constructors pair a tag with an owner, and each
 * takes the matching owner type, so the owner casts in invoke hold.
 */
package com.pelnetec.talnenia.ui.reader.readium

class CallbackAdapter private constructor(
    private val kind: Int,
    private val owner: Any,
) : (Any?) -> Any? {

    constructor(protection: WdAesContentProtection) : this(0, protection)
    constructor(protection: WdPlainHtmlContentProtection) : this(1, protection)
    constructor(node: y0.l) : this(2, node)

    override fun invoke(p0: Any?): Any? {
        when (kind) {
            0 -> {
                // Kinds 0 and 1 expect a String and hand it, with the owner, to that class's
                // static cacheIdentity; any other argument type throws ClassCastException.
                val source = p0 as String
                return WdAesContentProtection.cacheIdentity(owner as WdAesContentProtection, source)
            }
            1 -> {
                val source = p0 as String
                return WdPlainHtmlContentProtection.cacheIdentity(owner as WdPlainHtmlContentProtection, source)
            }
            else -> {
                val matrix = (p0 as b2.k0_2).a
                val node = owner as y0.l
                var coordinates = node.r.value as s2.d0_2?
                if (coordinates != null) {
                    // The matrix reaches k only when i() passes; a null or failing value is
                    // skipped, and Unit is returned either way.
                    if (!coordinates.i()) coordinates = null
                    if (coordinates != null) coordinates.k(matrix)
                }
                return Unit
            }
        }
    }
}
