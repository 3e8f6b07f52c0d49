/**
 * Kinds of app.dispatch5.SwitchFunction that nothing in the app builds (no SwitchFunction(kind) call with
 * these kinds), moved out unchanged so the rest of the class compiles. They need classes that exist
 * nowhere (SavedStateViewModel, NavDestination/NavOptionsBuilder, JsonConfig, DeferredDescriptor,
 * SnapshotGlobals, XmlElement ...) or copy library internals (Navigation, kotlinx-serialization JSON,
 * Compose snapshots, Stripe, the Readium XML parser).
 */
package app.dispatch5

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.CreationExtras
import app.progress.ContextComponent
import app.sync3.FileDownloadRepository
import com.stripe.android.ui.core.FieldValuesToParamsMapConverter
import cursor.CursorColumns
import db.CursorReader
import descriptors.SerialDescriptorBuilder
import encoding.AuthLogoutResponse
import entity.store.serializers.Progress
import app.support2.ProviderFactory
import flow.FlowAdapter
import java.io.ByteArrayInputStream
import java.util.Stack
import json.DeferredDescriptor
import json.JsonConfig
import v9.Logger2
import navigation.NavDestination
import navigation.NavOptionsBuilder
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory
import predicate.PredicateHolder
import snapshots.SnapshotGlobals
import user.stats.StoreBookCount
import viewmodel.SavedStateViewModel
import xml.XmlAttribute
import xml.XmlElement
import xml.XmlText

private class SwitchFunctionPending(val kind: Int) {
    fun invoke(_p: Any?): Any? {
        when (kind) {
            // Escapes inner quotes and wraps the text in escaped quotes, so a"b becomes \"a\"b\".
            0 -> return ("\\\"" + (_p as String).replace("\"", "\\\"", false)) + "\\\""
            1 -> {
                val context = _p as Context
                // Keeps this app's own activities, plus exported ones that need no permission or
                // one already granted.
                return context.packageManager.queryIntentActivities(Intent().setAction(Intent.ACTION_PROCESS_TEXT).setType("text/plain"), 0).filter { pack -> pack.activityInfo.run { context.packageName == packageName || exported && (permission == null || context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) } }
            }
            2 -> return SavedStateViewModel((_p as CreationExtras).createSavedStateHandle())
            3 -> (_p as NavOptionsBuilder).restoreState = true
            4 -> {
                val destination = _p as NavDestination
                // Yields the parent only when this destination is its start destination, and null
                // for a root.
                return destination.parent?.takeIf { parent -> parent.graphInfo.startDestinationId == destination.info.id }
            }
            5 -> {
                val destination = _p as NavDestination
                return destination.parent?.takeIf { parent -> parent.graphInfo.startDestinationId == destination.info.id }
            }
            6 -> return (_p as NavDestination).info.id
            7 -> return (_p as FileDownloadRepository).store.range(0L, 500L)
            8 -> Logger2.error("[HomeStore] syncNotification 失败 ${(_p as Exception).javaClass.simpleName}: ${_p.message}")
            9 -> return Unit.apply {
                _p as JsonConfig
                _p.explicitNulls = true
                _p.encodeDefaults = true
                _p.isLenient = true
            }
            10 -> {
                val builder = _p as SerialDescriptorBuilder
                // Element order sets each element's index in the descriptor.
                builder.element("JsonPrimitive", DeferredDescriptor(ProviderFactory(5)))
                builder.element("JsonNull", DeferredDescriptor(ProviderFactory(6)))
                builder.element("JsonLiteral", DeferredDescriptor(ProviderFactory(7)))
                builder.element("JsonObject", DeferredDescriptor(ProviderFactory(8)))
                builder.element("JsonArray", DeferredDescriptor(ProviderFactory(9)))
            }
            11 -> {
                val entry = _p as Map.Entry<*, *>
                val builder = StringBuilder()
                AuthLogoutResponse.appendQuoted(entry.key as String, builder)
                // Only the key goes through appendQuoted; the value is appended through its
                // toString.
                return builder.append(':').append(entry.value).toString()
            }
            12 -> return PredicateHolder(_p as Map<*, *>)
            13 -> return _p
            14 -> return FieldValuesToParamsMapConverter.a(_p as jw.j_2)
            15 -> return FieldValuesToParamsMapConverter.b(_p as String)
            17 -> return CursorColumns.readColumn(_p as CursorReader, "cursor", 0)
            18 -> return CursorColumns.readColumn(_p as CursorReader, "cursor", 0)
            19 -> return CursorColumns.readColumn(_p as CursorReader, "cursor", 0)
            20 -> return CursorColumns.readColumn(_p as CursorReader, "cursor", 0)
            22 -> return CursorColumns.readColumn(_p as CursorReader, "cursor", 0)
            23 -> return (_p as Progress).bookId
            24 -> {
                // Notify every registered write observer while holding the global lock
                synchronized(SnapshotGlobals.lock) {
                    // Observers are invoked while the lock is held.
                    val observers = SnapshotGlobals.writeObservers as List<*>
                    for (index in 0 until observers.size) {
                        @Suppress("UNCHECKED_CAST")
                        (observers[index] as (Any?) -> Any?).invoke(_p)
                    }
                }
            }
            25 -> return Unit
            26 -> return CursorColumns.readColumn(_p as CursorReader, "cursor", 0)
            // Returns null rather than throwing when the argument is not a FlowAdapter.
            27 -> return _p as? FlowAdapter
            28 -> return ContextComponent(_p as Context)
            else -> {
                val factory = XmlPullParserFactory.newInstance()
                // Needed so attribute namespaces come back as URIs and xml:lang can be found under
                // the XML namespace.
                factory.isNamespaceAware = true
                val parser = factory.newPullParser()
                val xmlInputStream = ByteArrayInputStream(_p as ByteArray)
                // A null encoding lets the parser detect it from the document.
                parser.setInput(xmlInputStream, null)
                val constList = mutableListOf<Any>()
                // Each entry holds the children, the attributes grouped by namespace, and the inherited xml:lang
                val stack = Stack<Triple<MutableList<Any>, Map<String, Map<String, String>>, String>>()
                // The bottom entry collects top-level nodes and is never popped by a matched end
                // tag.
                stack.push(Triple(constList, mutableMapOf(), ""))
                var currentText = ""
                while (parser.eventType != XmlPullParser.END_DOCUMENT) {
                    when (parser.eventType) {
                        XmlPullParser.START_TAG -> {
                            val currentChildren = stack.peek().first
                            // Text before a child is flushed first, so children keep document
                            // order.
                            if (currentText.isNotEmpty()) {
                                currentChildren.add(XmlText(currentText))
                                currentText = ""
                            }
                            val currentAttributes = (0 until parser.attributeCount).map { i ->
                                XmlAttribute(
                                    parser.getAttributeName(i),
                                    parser.getAttributeNamespace(i),
                                    parser.getAttributeValue(i)
                                )
                            }
                            // Attributes without a namespace are grouped under the empty string.
                            val currentNamespaces = currentAttributes
                                .map { it.namespace }
                                .distinct()
                                .associate { namespace ->
                                    namespace to currentAttributes.filter { it.namespace == namespace }
                                        .associate { it.name to it.value }
                                }
                            // An element without xml:lang inherits its parent's, and top-level
                            // elements start from "".
                            val nextLang = currentNamespaces["http://www.w3.org/XML/1998/namespace"]?.get("lang") ?: stack.peek().third
                            stack.push(
                                Triple(
                                    mutableListOf(),
                                    currentNamespaces,
                                    nextLang
                                )
                            )
                            currentText = ""
                        }
                        XmlPullParser.END_TAG -> {
                            val (currentChildren, currentNamespaces, currentLang) = stack.pop()
                            if (currentText.isNotEmpty()) {
                                currentChildren.add(XmlText(currentText))
                                currentText = ""
                            }
                            val element = XmlElement(
                                parser.name,
                                parser.namespace,
                                currentLang,
                                currentNamespaces,
                                currentChildren
                            )
                            stack.peek().first.add(element)
                        }
                        // Text, CDATA and entity pieces are joined, so adjacent ones become a
                        // single XmlText.
                        XmlPullParser.TEXT, XmlPullParser.CDSECT, XmlPullParser.ENTITY_REF -> {
                            currentText += parser.text
                        }
                    }
                    // nextToken reports CDATA and entity references separately; comments and other
                    // tokens fall through and are dropped.
                    parser.nextToken()
                }
                xmlInputStream.close()
                // Text outside elements is ignored, and exactly one top-level element is required.
                val roots = stack.peek().first.filterIsInstance<XmlElement>()
                if (roots.size != 1) {
                    throw XmlPullParserException("No unique root element found")
                }
                return roots.single()
            }
        }
        return Unit
    }
}
