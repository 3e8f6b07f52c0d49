/*
 * A property reference whose get reads a value from its receiver according to kind: kinds 0, 3, 4,
 * 6, 7 and 8 read the current playback value of a TtsPlaybackController, kinds 1 and 2 read a
 * ResultCallback's value, kind 5 reads a FileResource's lazy result, and any other kind returns
 * the receiver's class simple name. delegate and getter go through the reflected object instead.
 */
package app.tts2

import app.reader.file.FileResource
import kotlin.jvm.internal.c0_2
import kotlin.jvm.internal.PropertyReferenceBase
import reflection.PropertyGetter
import reflection.ReadableProperty
import reflection.ReflectedCallable
import result.ResultBase
import runtime.ResultCallback
import tts.TtsPlaybackController

class PropertyReference(
    flags: Int,
    val kind: Int,
    owner: Class<*>?,
    receiver: Any?,
    name: String,
    signature: String,
) : PropertyReferenceBase(receiver, owner, name, signature, flags), ReadableProperty {

    public override fun computeReflected(): ReflectedCallable = c0_2.a.h(this)

    override fun get(): Any? = when (this.kind) {
        0 -> (this.receiver as TtsPlaybackController).playback.currentValue()
        1 -> (this.receiver as ResultCallback).value
        2 -> (this.receiver as ResultCallback).value
        3 -> (this.receiver as TtsPlaybackController).playback.currentValue()
        4 -> (this.receiver as TtsPlaybackController).playback.currentValue()
        // The cast to ResultBase throws if the lazy result holds anything else.
        5 -> (this.receiver as FileResource).lazyResult.value as ResultBase
        6 -> (this.receiver as TtsPlaybackController).playback.currentValue()
        7 -> (this.receiver as TtsPlaybackController).playback.currentValue()
        8 -> (this.receiver as TtsPlaybackController).playback.currentValue()
        else -> this.receiver!!.javaClass.simpleName
    }

    override fun delegate(): Any? = (this.reflected as ReadableProperty).delegate()

    /**
     * Calling the reference as a function returns the same value as get.
     */
    override fun invoke(): Any? = this.get()

    override fun getter(): PropertyGetter = (this.reflected as ReadableProperty).getter()
}
