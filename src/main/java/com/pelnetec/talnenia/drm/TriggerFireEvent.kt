/*
 * ScheduleHandle outcome that toString prints as Fire with its trigger.
 */
package com.pelnetec.talnenia.drm

/** 一次应当执行的触发。 */
internal data class TriggerFireEvent(val trigger: ValidationTrigger) : ScheduleHandle {
    override fun toString(): String = "Fire(trigger=$trigger)"
}
