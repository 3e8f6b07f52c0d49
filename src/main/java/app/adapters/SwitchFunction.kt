/*
 * Packs many unrelated single-argument callbacks into one class: kind selects a branch, target is
 * the object that branch casts and works on, and the argument is cast to whatever that branch
 * expects. The branches fall into a few groups. Some bind query parameters onto an SqlStatement,
 * and some read a CursorReader row column by column and hand the values to a row-building
 * function. Others perform UI or state work, such as configuring or disposing a web view, drawing
 * a Drawable, updating reader preferences or recording reads under a lock. Pairing a kind with the
 * wrong target or argument type throws at the cast. Every kind from 0 to 28 has a branch, and any
 * other value reaches the final session-data fallback.
 */
package app.adapters

import android.graphics.drawable.Drawable
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt
import androidx.fragment.app.FragmentContainerView
import androidx.fragment.app.a_2
import androidx.fragment.app.j1_2
import app.callbacks.ArgumentFactory
import app.compose.DatabaseWrapper
import app.html.AnchorLocationTracker
import app.layout.PageGestureHost
import app.progress.ReaderWebView
import app.reader.coroutine.ObserverHolder
import app.reader.coroutine.StateNode
import app.render.CanvasBridge
import app.tts3.ServerVoiceCatalog
import app.tts3.VoiceProfile
import app.ui.actions.SwitchLambda
import app.userdata.BookListQuery
import app.userdata.TypeFilteredQuery
import app.util9.TaskDispatcher
import collect.CollectionBase
import collect.ListUtils
import collect.MapBase
import com.google.android.gms.internal.play_billing.g0_2
import com.google.android.material.textfield.j_2
import cursors.CursorColumns
import db.CursorReader
import db.SqlStatement
import errors.ErrorState
import errors.ReportedException
import events.SwitchCallback
import io.sentry.android.core.AppLog
import maps.BookDetailSwitchMaps
import measure.LayoutScope
import menu.ContextMenuScope
import menustate.ContextMenuState
import nodes.ComposeNodeLookup
import nodes.LoginStep
import observe.DelayedTask
import owners.MenuOwner
import pagination.PagedKeyQuery
import paint.PaintScope
import plugins.HookEntry
import plugins.PluginSetup
import preferences.ReaderPreferences
import preferences.ReaderPreferencesModel
import sessions.ActiveDownload
import sessions.SessionData
import storage.DataCorruptionException
import text.PrefixTrimmer
import text.RegexPatternMatcher
import timber.log.Timber
import tree.ResponseWrapper
import walker.NodePathVisitor

/**
 * Runs one of several small callbacks, selected by [kind], against [target].
 */
class SwitchFunction(
    val kind: Int,
    val target: Any?,
) : Function1<Any?, Any> {

    /**
     * Creates a kind-16 instance whose target is next, so invoking it forwards menu data to next.
     */
    constructor(next: SwitchFunction, owner: MenuOwner) : this(16, next)

    override fun invoke(p1: Any?): Any {
        when (kind) {
            0 -> {
                val node = target as CategoryWidgetQuery
val statement = p1 as SqlStatement
                // Binds longArg at index 1 and code at index 2; kind 2 binds the same two values
                // in the opposite order.
                statement.bindLong(1, node.longArg)
                statement.bindLong(2, node.code.toLong())
                return Unit
            }
            16 -> {
                val node = target as SwitchFunction
val rhs = p1 as LoginStep
                // The argument must be an ObserverHolder; any other LoginStep throws here before
                // anything is forwarded, and success returns true rather than Unit.
                if (!(rhs is ObserverHolder)) throw IllegalStateException("TextContextMenuDataNode.TraverseKey key must only be attached to instances of TextContextMenuDataNode.")
                node.invoke(rhs.menuData)
                return true
            }
            26 -> {
                val node = target as ServerVoiceCatalog?
val serverId = p1 as String
                // Keeps only voices whose id, after the "server:" prefix is stripped, differs from
                // serverId. Ids without the prefix, or empty after stripping, become null and are
                // always kept. For example, with serverId "abc", "server:abc" is removed while
                // "abc" stays. A null target does nothing.
                if (node != null) node.cachedVoices = (node.cachedVoices as Iterable<VoiceProfile>).filter { voice -> serverId != (if (RegexPatternMatcher.hasPrefix(voice.voiceId, "server:", false)) PrefixTrimmer.removePrefix(voice.voiceId, "server:") else null)?.takeIf { y -> y.length > 0 } }
                return Unit
            }
            28 -> {
                val node = target as MapBase
val entry = p1 as Map.Entry<*, *>
                // Prints the entry as key=value and uses identity comparison to substitute "(this
                // Map)" when the key or value is the map itself, so printing a map that contains
                // itself does not recurse.
                return buildString { append(if (entry.key === node) "(this Map)" else entry.key); append('='); append(if (entry.value === node) "(this Map)" else entry.value) }
            }
            27 -> {
                val node = target as CollectionBase
val el = p1
                // Same guard for collections: the element that is the collection itself prints as
                // "(this Collection)"; any other element uses its toString.
                return if (el === node) "(this Collection)" else el.toString()
            }
            21 -> {
                val node = target as TypeFilteredQuery
val statement = p1 as SqlStatement
                // Binds type at index 1 and status at index 2, both widened to Long.
                statement.bindLong(1, node.type.toLong())
                statement.bindLong(2, node.status.toLong())
                return Unit
            }
            10 -> {
                val node = target as SelectQuery
val statement = p1 as SqlStatement
                // Kinds 10, 5 and 22 are identical: the argument is bound as a string at index 1,
                // and a non-String argument throws at the cast.
                statement.bindString(1, node.argument as String)
                return Unit
            }
            5 -> {
                val node = target as SelectQuery
val statement = p1 as SqlStatement
                statement.bindString(1, node.argument as String)
                return Unit
            }
            22 -> {
                val node = target as SelectQuery
val statement = p1 as SqlStatement
                statement.bindString(1, node.argument as String)
                return Unit
            }
            11 -> {
                val node = target as PagedKeyQuery
val statement = p1 as SqlStatement
                // Binds the key, then the limit and offset as longs, in placeholder order 1, 2 and
                // 3.
                statement.bindString(1, node.key)
                statement.bindLong(2, node.limit.toLong())
                statement.bindLong(3, node.offset.toLong())
                return Unit
            }
            4 -> {
                val node = target as RowMapper11
val row = p1 as CursorReader
                // Kinds 4 and 3 read columns 0 to 10 in order and pass them to the RowMapper11.
                // Column 0 goes through requireString, and columns 3 and 4 are asserted non-null.
                // This shape matches the LoginHistory casts of mapper kinds 0 and 1; any other
                // mapper kind would fail on the Long-versus-String casts.
                return node.invoke(CursorColumns.requireString(row, "cursor", 0), row.getLong(1), row.getString(2), row.getString(3)!!, row.getString(4)!!, row.getString(5), row.getLong(6), row.getLong(7), row.getString(8), row.getString(9), row.getLong(10))
            }
            2 -> {
                val node = target as CategoryWidgetQuery
val statement = p1 as SqlStatement
                statement.bindLong(1, node.code.toLong())
                statement.bindLong(2, node.longArg)
                return Unit
            }
            3 -> {
                val node = target as RowMapper11
val row = p1 as CursorReader
                return node.invoke(CursorColumns.requireString(row, "cursor", 0), row.getLong(1), row.getString(2), row.getString(3)!!, row.getString(4)!!, row.getString(5), row.getLong(6), row.getLong(7), row.getString(8), row.getString(9), row.getLong(10))
            }
            7 -> {
                val node = target as DelayedTask
val src = p1
                // Everything below runs under node.lock, so looking up, creating and recording
                // into the scope's read map happens as one step; currentMap and currentScope must
                // be non-null or the assertions throw.
                synchronized(node.lock) {
                    val rhs = node.currentMap!!
val key = rhs.currentScope!!
                    val row = rhs.currentToken
                    var merge = rhs.currentReads
                    // On the first read in a scope, a new map is created and stored both as
                    // currentReads and in scopeReads under the scope key, so later reads reuse it.
                    if (merge == null) {
                        merge = BookDetailSwitchMaps()
                        rhs.currentReads = merge
                        rhs.scopeReads.put(key, merge)
                    }
                    rhs.recordRead(src, row, key, merge)
                }
                return Unit
            }
            9 -> {
                val node = target as ArgumentFactory
val row = p1 as CursorReader
                // Column 0 is required as a long, column 2 is read as a long and truncated to Int,
                // and columns 1 and 3 are passed as nullable strings.
                return node.invoke(CursorColumns.requireLong(row, "cursor", 0), row.getString(1), CursorColumns.longAt(row, 2).toInt(), row.getString(3))
            }
            1 -> {
                val node = target as BookListQuery
val statement = p1 as SqlStatement
                // Binds limit, offset and variant at indices 1, 2 and 3.
                statement.bindLong(1, node.limit)
                statement.bindLong(2, node.offset)
                statement.bindLong(3, node.variant.toLong())
                return Unit
            }
            13 -> {
                val node = target as AnchorLocationTracker
val webView = p1 as ReaderWebView
                // Clears the tracker's web view value, then logs a message built from resourceId
                // marking the resource as disposed.
                node.webView.setValue(null)
                Timber.a.a(g0_2.g(node.resourceId, "resource ", " disposed"))
                return Unit
            }
            19 -> {
                val node = target as SwitchLambda
val row = p1 as CursorReader
                // Kinds 19 and 20 are identical. Column 3 is read first because its value is both
                // passed on and given to nextLong together with column 4. Columns 1 and 2 are
                // asserted non-null.
                val count = row.getLong(3)
                return node.invoke(CursorColumns.requireLong(row, "cursor", 0), row.getString(1)!!, row.getString(2)!!, count, CursorColumns.nextLong(count, row, 4))
            }
            20 -> {
                val node = target as SwitchLambda
val row = p1 as CursorReader
                val count = row.getLong(3)
                return node.invoke(CursorColumns.requireLong(row, "cursor", 0), row.getString(1)!!, row.getString(2)!!, count, CursorColumns.nextLong(count, row, 4))
            }
            14 -> {
                val node = target as Drawable
val scope = p1 as PaintScope
                val pathWriter = scope.drawContext().canvas()
                // size() packs width into the high 32 bits and height into the low 32 bits as
                // float bits. Each half is unpacked and truncated, so a 100.7 by 50.2 area gives
                // bounds 0, 0, 100, 50 before the drawable is drawn onto the native canvas.
                node.setBounds(0, 0, Float.fromBits((scope.size() shr 32).toInt()).toInt(), Float.fromBits((scope.size() and 4294967295L).toInt()).toInt())
                node.draw(CanvasBridge.nativeCanvas(pathWriter))
                return Unit
            }
            25 -> {
                val node = target as TaskDispatcher
val scope = p1 as PluginSetup
                // Wraps the dispatcher in a DatabaseWrapper and registers it as a new hook on the
                // plugin setup.
                val v = DatabaseWrapper(node, null)
                scope.hooks.add(HookEntry(v))
                return Unit
            }
            24 -> {
                val node = target as ErrorState
val lastFetchResult = p1 as ReportedException
                // The error is stored before publish is called, so the published state already
                // carries it.
                node.error = lastFetchResult
                node.publish()
                return Unit
            }
            15 -> {
                val node = target as StateNode
val src = p1 as ContextMenuScope
                // Runs the menu content with the scope and a value read through the node from a
                // composition local.
                node.menuContent.invoke(src, ComposeNodeLookup.localValue(node, AndroidCompositionLocals_androidKt.b))
                return Unit
            }
            23 -> {
                val node = target as ContextMenuState
val layoutScope = p1 as LayoutScope
                // Returns a new kind-8 SwitchCallback around the menu state.
                return SwitchCallback(8, node)
            }
            17 -> {
                val node = target as ContextMenuScope
val block = p1 as Function1<ContextMenuScope, Any?>
                // Applies the supplied block to the stored menu scope.
                block.invoke(node)
                return Unit
            }
            12 -> {
                val node = target as PageGestureHost
val webView = p1 as ReaderWebView
                // Configures the web view: JavaScript on, all zoom and zoom controls off, and wide
                // viewport with overview mode. Both scroll bars are hidden, layer type 2 selects a
                // hardware layer, and the touch listener is built around node.
                webView.getSettings().setJavaScriptEnabled(true)
                webView.getSettings().setSupportZoom(false)
                webView.getSettings().setBuiltInZoomControls(false)
                webView.getSettings().setDisplayZoomControls(false)
                webView.getSettings().setLoadWithOverviewMode(true)
                webView.getSettings().setUseWideViewPort(true)
                webView.setVerticalScrollBarEnabled(false)
                webView.setHorizontalScrollBarEnabled(false)
                webView.setLayerType(2, null)
                webView.setOnTouchListener(j_2(3, node))
                return Unit
            }
            18 -> {
                val node = target as j1_2?
val container = p1 as FragmentContainerView
                // Looks up a fragment by the container's id. If node is null or no fragment is
                // found, the branch does nothing.
                val fragment = if (node != null) node.C(container.getId()) else null
                if (fragment != null) {
                    // When node.Q() returns true, the branch returns before building anything.
                    if (node!!.Q()) {
                        return Unit
                    }
                    val rhs = a_2(node)
rhs.i(fragment)
                    // Throws with the quoted message when rhs.i is set, before rhs.s.A is called.
                    if (rhs.i) {
                        throw IllegalStateException("This transaction is already being added to the back stack")
                    }
                    rhs.s.A(rhs, false)
                }
                return Unit
            }
            6 -> {
                val node = target as NodePathVisitor
val response = p1 as ResponseWrapper
                // Visits the last element of node.path, cast to String, together with the
                // response.
                node.visit(ListUtils.lastItem(node.path) as String, response)
                return Unit
            }
            8 -> {
                val node = target as ReaderPreferencesModel
val checked = p1 as Boolean
                val rhs = node.currentState().preferences
                // Copies every current preference unchanged except the twenty-first constructor
                // argument, which takes checked, then stores the state built from that copy.
                node.state.setValue(node.createState(ReaderPreferences(rhs.backgroundColor, rhs.columnCount, rhs.fontFamily, rhs.fontSize, rhs.fontWeight, rhs.hyphens, rhs.imageFilter, rhs.language, rhs.letterSpacing, rhs.ligatures, rhs.lineHeight, rhs.linkColor, rhs.pageMargins, rhs.paragraphIndent, rhs.paragraphSpacing, rhs.pageGutter, rhs.publisherStyles, rhs.topMargin, rhs.bottomMargin, rhs.readingProgression, checked, rhs.textAlign, rhs.textColor, rhs.textNormalization, rhs.verticalText, rhs.highlightColor, rhs.wordSpacing)))
                return Unit
            }
        }
        val node = target as ActiveDownload
val error = p1 as DataCorruptionException
        // Fallback for any kind outside 0 to 28: logs the corruption as a warning and returns new
        // SessionData built from generator.create(null) and two nulls.
        AppLog.warn("FirebaseSessions", "CorruptionException in session data DataStore", error)
        return SessionData(node.generator.create(null), null, null)
    }
}
