/*
 * Reflective reference to TextSpan.value.
 */
package com.pelnetec.talnenia.ui.reader.readium

import kotlin.jvm.internal.PropertyReference1Impl
import app.reader5.TextSpan

internal object ValuePropertyReference : PropertyReference1Impl(
    TextSpan::class.java,
    "value",
    "getValue()Ljava/lang/String;",
    0
) {
    /**
     * A receiver that is not a TextSpan makes the cast throw.
     */
    override operator fun get(receiver: Any?): Any? {
        return (receiver as TextSpan).value
    }
}
