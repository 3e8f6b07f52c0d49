/*
 * Fills a string-keyed analytics map with event fields, or runs a one-shot release step, depending
 * on the integer selector fixed at construction. The four untyped slots are cast back to concrete
 * types inside invoke, so each selector depends on the constructor having stored matching types in
 * matching slots. Selectors 1, 3 and 5 treat the argument as the event map, while 15 forwards it
 * to a captured action. Any other selector throws.
 */
package app.analytics

import app.holder.ReaderStoreBridge
import app.diagnostics2.ResultKind
import app.dialog.DialogResultCallback
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Ref

/**
 * Captures up to four values and runs the behaviour picked by [selector] when invoked.
 */
class TrackingLambda(
    @JvmField val captured1: Any?,
    @JvmField val captured2: Any?,
    @JvmField val captured3: Any?,
    @JvmField val captured4: Any?,
    @JvmField val selector: Int
) : Function1<Any?, Any?> {

    /**
     * Drops bridge and stores trigger in the fourth slot with selector 5, matching the casts in
     * branch 5.
     */
    constructor(
        profile: Profile,
        stage: StageKind,
        list: ListQuery?,
        bridge: ReaderStoreBridge,
        trigger: TriggerKind
    ) : this(profile, stage, list, trigger, 5)

    override fun invoke(p: Any?): Any? {
        when (selector) {
            1 -> {
                val contentKind = captured1 as String
                val result = captured2 as ResultKind
                val callback = captured3 as DialogResultCallback
                val error = captured4 as Function0<ShareCode>?
                val map = p as MutableMap<String, Any?>
                map["e_content_kind"] = contentKind
                map["e_result"] = result.id
                map["n_elapsed_ms"] = callback.elapsedMillis()
                // The error supplier is called only for FAILURE, so for other results it may be
                // null; a null supplier with FAILURE throws at the !!.
                if (result == ResultKind.FAILURE) {
                    map["e_error"] = error!!().code
                }
                return Unit
            }

            3 -> {
                val reporter = captured1 as OnceReporter
                val result = captured2 as ResultKind
                val extraFill = captured3 as Function1<MutableMap<String, Any?>, Unit>
                val error = captured4 as String?
                val map = p as MutableMap<String, Any?>
                // The extras are copied first, so e_result, keys written by extraFill and
                // n_elapsed_ms, all set afterwards, overwrite same-named extras.
                map.putAll(reporter.extras)
                map["e_result"] = result.id
                // Runs before the elapsed time is written, so any n_elapsed_ms it sets is replaced
                // on the next line.
                extraFill(map)
                map["n_elapsed_ms"] = reporter.logger.elapsedMillis()
                if (error != null) {
                    map["e_error"] = error
                }
                return Unit
            }

            5 -> {
                val profile = captured1 as Profile
                val stage = captured2 as StageKind
                val list = captured3 as ListQuery?
                val trigger = captured4 as TriggerKind
                val map = p as MutableMap<String, Any?>
                map["profile_id"] = profile.id.toString()
                map["e_profile_kind"] = profile.kind.id
                map["e_stage"] = stage.id
                // Without a list query, fixed values "all" and "none" are written for language and
                // sort.
                if (list != null) {
                    ReaderStoreBridge.putStoreFilters(map, list)
                } else {
                    map["e_language"] = "all"
                    map["e_sort"] = "none"
                }
                map["e_trigger"] = trigger.id
                return Unit
            }

            15 -> {
                val flag = captured1 as Ref.BooleanRef
                val list = captured2 as MutableList<Any?>
                val holder = captured3 as Ref.ObjectRef<*>
                val action = captured4 as Function1<Any?, Unit>
                // The first call sets the flag, removes the released function from the list and
                // forwards p to the action; later calls do nothing.
                if (!flag.element) {
                    flag.element = true
                    // If the holder is empty this throws after the flag is already set, so a retry
                    // skips the whole block.
                    val released = holder.element
                        ?: throw UninitializedPropertyAccessException("lateinit property onReleased has not been initialized")
                    list.remove(released as Function0<*>)
                    action.invoke(p)
                }
                return Unit
            }

            else -> throw IllegalArgumentException("TrackingLambda: unsupported selector $selector")
        }
    }
}
