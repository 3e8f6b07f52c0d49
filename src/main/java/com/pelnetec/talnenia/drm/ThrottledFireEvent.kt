/*
 * One ScheduleHandle outcome; toString shortens the name to Throttled.
 */
package com.pelnetec.talnenia.drm

/** 被节流的触发，附带 [sinceMs]。 */
internal data class ThrottledFireEvent(val trigger: ValidationTrigger, val sinceMs: Long) : ScheduleHandle {
    override fun toString(): String = "Throttled(trigger=$trigger, sinceMs=$sinceMs)"
}
