// Members of app/utils/AppUtils.kt that nothing in the app calls, moved out unchanged so the rest of the file
// compiles: they are copies of library internals (kotlin-reflect's JvmTypeFactoryImpl, a coroutine-based lazy
// iterator, AndroidX Navigation's navOptions, Readium URL parsing, analytics event bundling) or need classes that
// exist nowhere in the project (body.Body, dispatch.DispatchOrder, flow.CompletableFlow, events.EventRecord,
// entries.EnumEntryList, query.QueryValues). This file is on build/excluded.txt until those classes exist.
package app.utils

import android.net.Uri
import android.os.Bundle
import direction.Href
import java.net.URI
import androidx.navigation.NavOptions
import androidx.navigation.NavOptionsBuilder
import androidx.navigation.navOptions
import body.Body
import dispatch.DispatchOrder
import dispatch.IntLimitFactory
import entries.EnumEntryList
import events.EventRecord
import flow.CompletableFlow
import iteration.LazyFlow
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.reflect.jvm.internal.impl.load.kotlin.JvmType
import kotlin.reflect.jvm.internal.impl.load.kotlin.JvmTypeFactoryImpl
import kotlin.reflect.jvm.internal.impl.resolve.jvm.JvmClassName
import parsing.parseRelativeUrl
import parsing.parseUri
import parsing.parseUrl
import query.QueryValues

fun Body.wrapInSink(): DispatchOrder {
    return DispatchOrder(this, IntLimitFactory(3))
}

@Suppress("UNCHECKED_CAST")
fun <T : Any> getInternalNameIfPrimitive(possiblyPrimitiveType: T, forLocalVariable: Boolean): T {
    // For local variables, a primitive type is replaced by the object type of its wrapper class.
    if (forLocalVariable) {
        val type = possiblyPrimitiveType as JvmType
        if (type is JvmType.Primitive) {
            val primitiveType = type.jvmPrimitiveType
            if (primitiveType != null) {
                val internalName = JvmClassName.byFqNameWithoutInnerClasses(primitiveType.wrapperFqName).internalName
                return JvmTypeFactoryImpl.createObjectType(internalName) as T
            }
        }
    }
    return possiblyPrimitiveType
}

fun createLazyFlow(block: suspend LazyFlow.() -> Unit): LazyFlow {
    val lazyFlow = LazyFlow()
    // Created without being started or intercepted. The body runs only once nextStep is resumed,
    // and lazyFlow receives its result as the completion.
    lazyFlow.nextStep = block.createCoroutineUnintercepted(receiver = lazyFlow, completion = lazyFlow)
    return lazyFlow
}

fun String.resolveClassName(): Href = parseUrl(this) ?: parseRelativeUrl(this)

fun normalizeUri(uri: URI): Href {
    val androidUri = Uri.parse(uri.toString())
    val normalizedScheme = androidUri.scheme?.lowercase()
    // Adds an empty authority to file URIs that lack one, so both spellings of the same file
    // compare alike.
    val normalizedUri = if (normalizedScheme == "file" && androidUri.authority == null) {
        androidUri.buildUpon().authority("").build()
    } else {
        androidUri
    }
    return parseUri(normalizedUri)
}

fun completeFlow(flow: CompletableFlow) {
    flow.complete(null)
}

fun ArrayList<EventRecord>.toEventBundles(): ArrayList<Bundle> {
    val bundleList = ArrayList<Bundle>()

    forEach { event ->
        val bundle = Bundle().apply {
            putInt("event_type", event.type)
            putLong("event_timestamp", event.timestamp)
        }
        bundleList.add(bundle)
    }

    return bundleList
}

fun enumEntries(entries: Array<Enum<*>>): EnumEntryList =
    EnumEntryList(entries)

/**
 * For example, ["a=1&B=2#x", "=3", "c", "k=v=w"] gives {a=1, b=2}. Pieces with no value, an empty
 * name or a second '=' are dropped, and a repeated key keeps its last value.
 */
fun QueryValues.toParameterMap(): LinkedHashMap<String, String> =
    values.map { it.substringBefore("#") }
        .joinToString("&")
        .split("&")
        .filterNot { it.startsWith("=") }
        .map { it.split("=") }
        .filter { it.size == 2 }
        .associateTo(LinkedHashMap()) { it[0].trim().lowercase() to it[1].trim() }

fun buildNavOptions(optionsBuilder: NavOptionsBuilder.() -> Unit): NavOptions =
    navOptions(optionsBuilder)

