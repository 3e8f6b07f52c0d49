/*
 * Runs one of several fixed actions on five untyped arguments, with the branch chosen by an
 * integer given at construction, and casts each argument to the type that branch expects. Branch 0
 * sends the selected part of a text to one specific activity. Branches 1 and 2 merge change flags
 * and then either render a menu item or skip its group. The remaining branches build data objects.
 * Callers must pass the types and order each branch casts to, or a ClassCastException is thrown.
 */
package app.ui.actions

import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import app.dispatch3.TextSelection
import app.item.ItemData
import app.library.BookNoteCountEntity
import app.library.BookNoteCountList
import app.menu.ComposeHelpers
import app.runtime.UiComposer
import app.runtime.UiComposerImpl
import app.speedup.SpeedUpServer
import app.state.StateHolder

/**
 * The value of where picks the branch for every call and never changes. Any value outside 0 to 5,
 * including a negative one, falls to the else branch.
 */
class SwitchLambda(
    private val where : Int
) : Function5<Any,Any,Any,Any,Any,Any> {
    override fun invoke(v1: Any, v2: Any, v3: Any, v4: Any, v5: Any): Any = when(where) {

        0 -> {
            var c = v1 as Context
                var data = v2 as ResolveInfo
                var readonly = v3 as Boolean
                var txt = v4 as CharSequence
                var sel = v5 as TextSelection
                // The selected text is taken with subSequence, which throws
                // IndexOutOfBoundsException if end is below start or past the length of txt.
                var start = TextSelection.start(sel.range)
                var end = TextSelection.end(sel.range)
                var selected = txt.subSequence(start,end).toString()

                // setClassName makes the intent explicit, so only the activity named by the
                // ResolveInfo receives it. If that activity cannot be found, startActivity throws
                // ActivityNotFoundException.
                c.startActivity(
                    Intent().setAction(Intent.ACTION_PROCESS_TEXT)
                        .setType("text/plain")
                        .putExtra(Intent.EXTRA_PROCESS_TEXT_READONLY, readonly )
                        .setClassName(
                            data.activityInfo.packageName,
                            data.activityInfo.name
                        ).putExtra(Intent.EXTRA_PROCESS_TEXT, selected)
                )
        }
        1 -> {
            var st = v1 as StateHolder
                var data = v2 as ItemData
                var icon = v3 as () -> Unit
                var composer = v4 as UiComposer
                var changed = v5 as Int
                // Merge the caller's change flags with this call's own checks of each argument
                var flags = if ((changed and 6) == 0) {
                    (if (if ((changed and 8) == 0) (composer as UiComposerImpl).isChanged(st) else (composer as UiComposerImpl).isInstanceChanged(st)) 4 else 2) or changed
                } else {
                    changed
                }
                // Each argument has its own bit pair, masked by 6, 0x30 and 0x180. A pair that is
                // already nonzero in changed is kept as given. Otherwise a fresh check sets one
                // bit of the pair. For st and data, the bits 8 and 0x40 choose isInstanceChanged
                // over isChanged.
                if ((changed and 0x30) == 0) {
                    flags = flags or (if (if ((changed and 0x40) == 0) (composer as UiComposerImpl).isChanged(data) else (composer as UiComposerImpl).isInstanceChanged(data)) 32 else 16)
                }
                if ((changed and 0x180) == 0) {
                    flags = flags or (if ((composer as UiComposerImpl).isInstanceChanged(icon)) 256 else 128)
                }
                var impl = composer as UiComposerImpl
                // Worked case with changed 0, where st reports a change but data and icon do not:
                // flags is 4 or 16 or 128, which is 148. 148 and 0x493 gives 144, which is not
                // 1170, so the second argument is true. Bit 1024 can only come from changed.
                if (impl.shouldRender(flags and 1, (flags and 0x493) != 1170)) {
                    // flags and 0x3fe keeps only the values 2 through 512 and clears bit 1 and
                    // everything from 1024 up.
                    ComposeHelpers.menuItem(st, data, icon, impl, flags and 0x3fe)
                } else {
                    // When shouldRender is false, menuItem is not called at all.
                    impl.skipGroup()
                }
        }
        // Runs the same casts, checks and call as branch 1.
        2 -> {
            var st = v1 as StateHolder
                var data = v2 as ItemData
                var icon = v3 as () -> Unit
                var composer = v4 as UiComposer
                var changed = v5 as Int
                // Merge the caller's change flags with this call's own checks of each argument
                var flags = if ((changed and 6) == 0) {
                    (if (if ((changed and 8) == 0) (composer as UiComposerImpl).isChanged(st) else (composer as UiComposerImpl).isInstanceChanged(st)) 4 else 2) or changed
                } else {
                    changed
                }
                if ((changed and 0x30) == 0) {
                    flags = flags or (if (if ((changed and 0x40) == 0) (composer as UiComposerImpl).isChanged(data) else (composer as UiComposerImpl).isInstanceChanged(data)) 32 else 16)
                }
                if ((changed and 0x180) == 0) {
                    flags = flags or (if ((composer as UiComposerImpl).isInstanceChanged(icon)) 256 else 128)
                }
                var impl = composer as UiComposerImpl
                if (impl.shouldRender(flags and 1, (flags and 0x493) != 1170)) {
                    ComposeHelpers.menuItem(st, data, icon, impl, flags and 0x3fe)
                } else {
                    impl.skipGroup()
                }
        }
        3 -> {
            var id = v1 as Long
                var title = v2 as String
                var key = v3 as String
                var date = v4 as Long
                var size = v5 as Long
                // The new SpeedUpServer becomes the return value. Its arguments are passed in the
                // order they arrive.
                SpeedUpServer(
                    id, title, key, date, size
                )
        }
        4 -> {
            var id = v1 as Long
                var title = v2 as String
                var key = v3 as String
                var date = v4 as Long
                var size = v5 as Long
                SpeedUpServer(
                    id, title, key, date, size
                )
        }
        5 -> {
            var resourceId = v1 as String
                var cover = v2 as String
                var name = v3 as String
                var noteCount = v4 as Long
                var authors = v5 as String
                // name arrives as v3 but is passed after noteCount.
                BookNoteCountList(
                    resourceId,
                    cover, noteCount, name, authors
                )
        }
        else -> {
            var resourceId = v1 as String
                var cover = v2 as String
                var name = v3 as String
                var noteCount = v4 as Long
                var authors = v5 as String
                // Uses the same argument order as branch 5, but builds a BookNoteCountEntity.
                BookNoteCountEntity(
                    resourceId,
                    cover, noteCount, name, authors
                )
        }


    }
}
