package app.image2

import android.app.AppOpsManager
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.Binder
import android.os.Build
import android.os.Environment
import android.os.Process
import android.util.Log
import android.view.View
import android.view.ViewParent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.pelnetec.talnenia.base.APP

import org.jsoup.parser.HtmlTreeBuilder
import org.jsoup.parser.HtmlTreeBuilderState
import org.jsoup.parser.Parser
import org.jsoup.parser.TokeniserState

import annotationvalues.AnnotationArgument
import annotationvalues.AnnotationData
import annotationvalues.AnnotationValue
import annotationvalues.ArrayKClassValue
import annotationvalues.ArrayValue
import annotationvalues.BooleanValue
import annotationvalues.ByteValue
import annotationvalues.CharValue
import annotationvalues.DoubleValue
import annotationvalues.EnumValue
import annotationvalues.FloatValue
import annotationvalues.IntValue
import annotationvalues.KClassValue
import annotationvalues.LongValue
import annotationvalues.ShortValue
import annotationvalues.StringValue
import annotationvalues.UByteValue
import annotationvalues.UIntValue
import annotationvalues.ULongValue
import annotationvalues.UShortValue
import app.core2.TaggedDispatcher
import app.css.parse.currentApp
import app.epub.EpubLink
import app.epub.EpubMeta
import app.epub.Itemref
import app.epub.ManifestItem
import app.epub.MetaBase
import app.epub.PackageDocument
import app.epub.PropertyResolver
import app.epub.SpineData
import app.epub.VocabType
import app.holder.MultiHolder
import app.image.ImageRequestManager
import app.tts2.PropertyReference
import app.util7.InlineClassSupport
import io.sentry.instrumentation.file.SentryFileOutputStream
import app.util9.ImageViewTarget
import app.utils.AppUtils
import app.utils.resolveClassName
import app.talnenia.functions.ByteDecoder
import binaryclass.BinaryClass
import changelist.OperationBuffer
import classfinders.BinaryClassFinder
import classfinding.ClassFinding
import descriptors.DeclarationDescriptor
import direction.ChapterItem
import direction.LinkHref
import direction.LocatorLocations
import direction.ReadingDirection
import htmldom.HtmlDocument
import htmldom.HtmlElement
import htmldom.HtmlFormElement
import htmldom.HtmlNode
import htmlsafety.HtmlSafelist
import io.ktor.client.HttpClient
import httpclient.HttpClientBuilder
import imageexec.RequestExecutors
import imageloader.HttpUrlLoaderFactory
import imagerequest.CoverRequestOptions
import imagerequest.RequestFuture
import imagerequest.RequestListener
import imagetransform.CircleCropTransformation
import imagetransform.CropTransformation
import jvmclass.ClassMapping
import jvmmapping.JvmMapping
import jvmsources.BinarySourceElement
import jvmsources.PackagePartSource
import kmtypes.TypeVariance
import metadatanames.MetadataFlags
import metadatanames.MetadataVersion
import metadatanames.NameTable
import metadataproto.ClassKind
import metadataproto.ProtoAnnotation
import metadataproto.ProtoAnnotationValue
import metadataproto.Type
import metatree.MetaTreeBuilder
import names.ClassId
import names.FqName
import names.Name
import permissioncompat.AppOpsPackage
import protocontainer.ClassContainer
import protocontainer.PackageContainer
import protocontainer.ProtoContainer
import reflection.CallableMember
import reflection.MutableProperty
import reflection.ParameterKind
import reflection.PropertyMember
import reflection.TypeReference
import reflectionerrors.ReflectionInternalError
import reflectionjvm.TypeErasure
import tasks.ScheduledTask
import tasks.TaskQueue
import tasks.TaskRunner
import types.Variance
import direction.Href
import voice.DiskCacheStrategy
import xmlparse.XmlElement

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.StringReader
import java.net.Proxy
import java.util.Collections
import java.util.concurrent.ExecutionException

import kotlin.jvm.functions.Function0

object ImageUtils {
    @Volatile
    @JvmField
    var baseUrl: String? = null

    @Volatile
    @JvmField
    var userAgent: String? = null

    @JvmField
    var proxy: Proxy? = null

    /**
     * Separates "never applied" from "applied with no proxy", since proxy is null in both cases.
     */
    @JvmField
    var proxyApplied: Boolean = false

    @JvmStatic
    fun parseHtml(html: String): HtmlDocument {
        val treeBuilder = HtmlTreeBuilder()
        treeBuilder.A(StringReader(html), Parser(treeBuilder))
        treeBuilder.h()
        return treeBuilder.d
    }

    @JvmStatic
    fun readAnnotation(h: ProtoAnnotation, strings: NameTable): AnnotationData {
        // Arguments whose value reads as null are left out of the map. If an argument name
        // repeats, the last one wins.
        return AnnotationData(strings.getQualifiedString(h.id), h.arguments
            .mapNotNull { v ->
                readAnnotationValue(v.value, strings)?.let { strings.getString(v.nameId) to it }
            }
            .toMap())
    }

    /**
     * Returns `null` if the value has no [Type].
     */
    @JvmStatic
    fun readAnnotationValue(value: ProtoAnnotationValue, strings: NameTable): AnnotationArgument? =
            value.run {
                // Returns null only when type is null. Unsigned flags are valid only on BYTE,
                // SHORT, INT and LONG; any other type throws.
                when {
                    MetadataFlags.IS_UNSIGNED.get(flags) -> when (type) {
                        // The raw value is a Long, and toByte keeps only the low 8 bits. An
                        // unsigned 255 is stored as the byte -1, which reads as 255 when unsigned.
                        Type.BYTE -> UByteValue(intValue.toByte())
                        Type.SHORT -> UShortValue(intValue.toShort())
                        Type.INT -> UIntValue(intValue.toInt())
                        // Unsigned LONG keeps all 64 raw bits. Values above Long.MAX_VALUE
                        // therefore show up as negative Longs.
                        Type.LONG -> ULongValue(intValue)
                        else -> error("Cannot read value of unsigned type: $type")
                    }
                    else -> when (type) {
                        Type.BYTE -> ByteValue(intValue.toByte())
                        Type.SHORT -> ShortValue(intValue.toShort())
                        Type.INT -> IntValue(intValue.toInt())
                        Type.LONG -> LongValue(intValue)
                        Type.CHAR -> CharValue(intValue.toInt().toChar())
                        Type.FLOAT -> FloatValue(floatValue)
                        Type.DOUBLE -> DoubleValue(doubleValue)
                        // Any nonzero raw value counts as true.
                        Type.BOOLEAN -> BooleanValue(intValue != 0L)
                        Type.STRING -> StringValue(strings.getString(stringValue))
                        Type.CLASS -> {
                            val className = strings.getQualifiedString(classId)
                            // A dimension count of 0 means a plain class reference. Any higher
                            // count is kept as an array of that depth.
                            if (arrayDimensionCount == 0) {
                                KClassValue(className)
                            } else {
                                ArrayKClassValue(className, arrayDimensionCount)
                            }
                        }
                        Type.ENUM -> EnumValue(strings.getQualifiedString(classId), strings.getString(enumValueId))
                        Type.ANNOTATION -> AnnotationValue(readAnnotation(annotation, strings))
                        // Elements that read as null are dropped, so the array can be shorter than
                        // in the metadata.
                        Type.ARRAY -> ArrayValue(arrayElements
                            .mapNotNull { v: ProtoAnnotationValue ->
                                readAnnotationValue(v, strings)
                            })
                        null -> null
                    }
                }
            }

    /**
     * Throws an IllegalArgumentException with [message] if [value] is `null`.
     */
    @JvmStatic
    fun checkNotNull(value: Any?, message: String?) {
        if (value == null) {
            throw IllegalArgumentException(message)
        }
    }

    /**
     * Sets the accessibility of the property's backing field and accessor methods.
     */
    @JvmStatic
    fun PropertyReference.setMemberAccessible(isAccessible: Boolean) {
        // A mutable property also has its setter changed. A member with no Java field or accessor
        // is skipped rather than failing.
        when (this) {
            is MutableProperty -> {
                JvmMapping.javaField(this)?.setAccessible(isAccessible)
                JvmMapping.javaMethod(getter())?.setAccessible(isAccessible)
                JvmMapping.javaMethod(setter())?.setAccessible(isAccessible)
            }
            else -> {
                JvmMapping.javaField(this)?.setAccessible(isAccessible)
                JvmMapping.javaMethod(getter())?.setAccessible(isAccessible)
            }
        }
    }

    /**
     * Slot i counts from the first object argument of the last opcode. With objectArgsSize 10 and
     * a last opcode taking 3 objects, the base is 7, so i = 1 writes slot 8. At least one opcode
     * must be present, and i must be below that opcode's objectCount.
     */
    @JvmStatic
    fun OperationBuffer.setStackValue(i: Int, value: Any?) {
        objectArgs[objectArgsSize - opCodes[opCodesSize - 1].objectCount + i] = value
    }

    @JvmStatic
    inline fun OperationBuffer.setStackValues(i: Int, value1: Any?, j: Int, value2: Any?) {
        // Both writes share one base, so i and j are offsets within the same last opcode.
        val base = objectArgsSize - opCodes[opCodesSize - 1].objectCount
        objectArgs[i + base] = value1
        objectArgs[base + j] = value2
    }

    /**
     * Rebuilds the image HTTP client only when the proxy differs from the last applied one. The
     * first call always applies, even for null, because proxyApplied starts false.
     */
    @JvmStatic
    fun applyProxy(context: Context, proxy: Proxy?) {
        // Compares with Proxy.equals, so an equal but distinct Proxy instance does not trigger a
        // rebuild.
        if (proxyApplied && ImageUtils.proxy == proxy) return
        if (proxy != null) {
            Log.d("ImageLoadUtil", "Setup proxy")
            val builder = HttpClientBuilder()
            // Each call starts from a fresh builder. The route data is cleared only when the
            // requested proxy differs from the builder's default.
            if (proxy != builder.proxy) {
                builder.routeDatabase = null
            }
            builder.proxy = proxy
            Glide.b(context).d.o(HttpUrlLoaderFactory(HttpClient(builder)))
        } else {
            Log.d("ImageLoadUtil", "Reset to no proxy")
            val builder = HttpClientBuilder()
            if (builder.proxy != null) {
                builder.routeDatabase = null
            }
            builder.proxy = null
            Glide.b(context).d.o(HttpUrlLoaderFactory(HttpClient(builder)))
        }
        // The state is recorded only after registration. If registration throws, the next call
        // tries again.
        ImageUtils.proxy = proxy
        ImageUtils.proxyApplied = true
    }

    /**
     * A null bitmap does nothing. The image is fully encoded in memory before the file is opened,
     * and any exception is swallowed, so the caller gets no signal when saving fails.
     */
    @JvmStatic
    fun saveBitmap(path: String, bitmap: Bitmap?) {
        if (bitmap != null) {
            val file1 = File(path)

            try {
                val stream = ByteArrayOutputStream()
                // Only a ".jpg" suffix, in any case, selects JPEG. Every other path, ".jpeg"
                // included, is written as PNG, which ignores the quality argument.
                if (path.endsWith(".jpg", true)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
                } else {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
                }

                val fout = SentryFileOutputStream.Factory.create(FileOutputStream(file1), file1)
                fout.write(stream.toByteArray())
                fout.flush()
                fout.close()
                if (bitmap.isRecycled) {
                    bitmap.recycle()
                }
            } catch (e: Exception) {
                // saving is best effort
            }
        }
    }

    /**
     * Positions 0, 1 and 2 map to 1, 2 and 3. Any other position, including negatives and 3 or
     * more, also returns 1, so callers cannot tell a bad position from 0.
     */
    @JvmStatic
    fun mapToOneBased(position: Int): Int {
        for (element in intArrayOf(1, 2, 3)) {
            if (element - 1 == position) {
                return element
            }
        }
        return 1
    }

    /**
     * Returns null if decoding throws. If the data cannot be decoded, decodeStream returns null
     * and the drawable is created without a bitmap rather than null.
     */
    @JvmStatic
    fun loadBitmapDrawable(context: Context, base64: String): BitmapDrawable? {
        var stream: ByteArrayInputStream? = null

        try {
            stream = ByteArrayInputStream(ByteDecoder.decode(base64))
            val options = BitmapFactory.Options()
            // The image is treated as authored for 480 dpi and scaled to the screen. A 300 px wide
            // image on a 240 dpi screen decodes to 150 px.
            options.inDensity = 480
            options.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi
            val bitmap = BitmapFactory.decodeStream(stream, null, options)
            return BitmapDrawable(context.resources, bitmap)
        } catch (e: Throwable) {
            return null
        } finally {
            try {
                // A failing close is ignored so it cannot replace the result already returned.
                stream?.close()
            } catch (e: Throwable) {
            }
        }
    }

    @JvmStatic
    fun isExternalStorageReady(): Boolean {
        val state = Environment.getExternalStorageState()
        // A read-only mount also counts as ready, so a true result does not mean the storage is
        // writable.
        return state != null && state.isNotEmpty() && (state == "mounted" || state == "mounted_ro") && Environment.getExternalStorageDirectory() != null
    }

    @JvmStatic
    fun ScheduledTask.logMessage(level: TaskQueue, message: String) {
        // The message is left-aligned and padded to 22 characters so task names line up in the
        // log.
        TaskRunner.logger.fine("${level.name} ${String.format("%-22s", message)}: ${this.name}")
    }

    /**
     * Returns PERMISSION_DENIED (-1) when the permission itself is denied, and -2 when it is
     * granted but its app op is not allowed. This lets callers tell the two apart.
     */
    @JvmStatic
    fun checkAppPermission(context: Context, permissionName: String): Int {
        val pid = Process.myPid()
        val uid = Process.myUid()
        var packageName: String? = context.packageName
        val permission = context.checkPermission(permissionName, pid, uid)

        if (permission == PackageManager.PERMISSION_DENIED) return PackageManager.PERMISSION_DENIED

        // A permission with no app op is decided by the runtime check alone.
        val op = AppOpsManager.permissionToOp(permissionName) ?: return PackageManager.PERMISSION_GRANTED

        // If the context has no package name, the first package sharing this uid is used. If none
        // is found, the result is denied.
        if (packageName == null) {
            val packages = context.packageManager.getPackagesForUid(uid)
            if (packages == null || packages.isEmpty()) return PackageManager.PERMISSION_DENIED
            packageName = packages[0]
        }

        var mode: Int
        if (Process.myUid() == uid && context.packageName == packageName) {
            // On Q and later the op is checked for the calling uid first. Only if that is allowed
            // is it checked again for the op package name, and both must pass.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val appOpsManager = context.getSystemService(AppOpsManager::class.java)
                // A missing AppOpsManager counts as ignored, so the result becomes -2.
                mode = appOpsManager?.checkOpNoThrow(op, Binder.getCallingUid(), packageName) ?: AppOpsManager.MODE_IGNORED
                if (mode == AppOpsManager.MODE_ALLOWED) {
                    val opPackageName = AppOpsPackage.opPackageName(context)
                    mode = appOpsManager?.checkOpNoThrow(op, uid, opPackageName) ?: AppOpsManager.MODE_IGNORED
                }
            } else {
                // Before Q the op is noted as a proxy op for the package rather than only checked.
                mode = context.getSystemService(AppOpsManager::class.java)!!.noteProxyOpNoThrow(op, packageName)
            }
        } else {
            mode = context.getSystemService(AppOpsManager::class.java)!!.noteProxyOpNoThrow(op, packageName)
        }

        // -2: denied by app op
        return if (mode == AppOpsManager.MODE_ALLOWED) PackageManager.PERMISSION_GRANTED else -2
    }

    /**
     * Parses the string as a fragment in body context inside a throwaway document, copies only
     * what the safelist allows into a second document, and returns that body's inner HTML.
     */
    @JvmStatic
    fun String.normalizeHtml(statusCollector: HtmlSafelist): String {
        // use a shell document to parse in the context of its body
        val orig = HtmlDocument("", 0)
        val html = orig.appendElement("html")
        html.appendElement("head")
        html.appendElement("body")
        val origBody = orig.body()
        val treeBuilder = HtmlTreeBuilder()
        treeBuilder.A(StringReader(this), Parser(treeBuilder))
        treeBuilder.l = HtmlTreeBuilderState.Initial
        treeBuilder.x = true
        val contextName = origBody.tag.c
        val settings = treeBuilder.h_3
        val contextTag = treeBuilder.i.d(contextName, contextName, "http://www.w3.org/1999/xhtml", settings.a)
        val baseUri = treeBuilder.f
        // The context element is built from the shell body's tag, so the fragment is tokenised as
        // body content.
        treeBuilder.q = HtmlElement(contextTag, baseUri, null)
        // Quirks mode follows the shell document so the fragment parses under the same rules.
        origBody.ownerDocument()?.let {
            treeBuilder.d.quirksMode = it.quirksMode
        }
        // Template, script and plaintext contexts need their own tokeniser states. Other tags use
        // the tag's own text state, or Data when it has none.
        when (contextName) {
            "template" -> {
                treeBuilder.c.o(TokeniserState.Data)
                treeBuilder.O(HtmlTreeBuilderState.InTemplate)
            }
            "script" -> treeBuilder.c.o(TokeniserState.ScriptData)
            "plaintext" -> treeBuilder.c.o(TokeniserState.PLAINTEXT)
            else -> {
                val textState = treeBuilder.q.tag.f()
                if (textState != null) {
                    treeBuilder.c.o(textState)
                } else {
                    treeBuilder.c.o(TokeniserState.Data)
                }
            }
        }
        treeBuilder.d.appendChild(treeBuilder.q)
        treeBuilder.e.add(treeBuilder.q)
        treeBuilder.S()
        var node: HtmlNode? = origBody
        // The nearest form among the body and its ancestors, if any, is handed to the builder
        // before parsing.
        while (node != null) {
            if (node is HtmlFormElement) {
                treeBuilder.p = node
                break
            }
            node = node.parentNode
        }
        treeBuilder.h()

        val context: HtmlElement? = treeBuilder.q
        val fragmentNodes: List<HtmlNode>
        if (context != null) {
            // content may have been pushed out of the context element
            val parent = context.parentNode
            // Nodes the parser placed beside the context element are moved into it, so no content
            // is lost.
            val siblings: List<HtmlNode> = if (parent == null) {
                Collections.emptyList()
            } else {
                val childNodes = parent.ensureChildNodes()
                // The context is one of the parent's children, so size - 1 is never negative.
                val others = ArrayList<HtmlNode>(childNodes.size - 1)
                for (child in childNodes) {
                    if (child !== context) {
                        others.add(child)
                    }
                }
                others
            }
            if (siblings.isNotEmpty()) {
                treeBuilder.q.appendChildren(siblings)
            }
            fragmentNodes = treeBuilder.q.childNodes()
        } else {
            fragmentNodes = treeBuilder.d.childNodes()
        }
        origBody.appendChildren(fragmentNodes)

        // copy the allowed nodes into a fresh shell document
        val dispatcher = TaggedDispatcher(27, statusCollector)
        // The clean document keeps the dirty one's base URI so relative links resolve the same
        // way.
        val clean = HtmlDocument(orig.baseUri(), 0)
        val cleanHtml = clean.appendElement("html")
        cleanHtml.appendElement("head")
        cleanHtml.appendElement("body")
        val dirtyBody = orig.body()
        val cleanBody = clean.body()
        // Copies node by node from the dirty body into the clean body. Anything the dispatcher
        // rejects never reaches the clean document.
        MultiHolder(dispatcher, dirtyBody, cleanBody).traverse(dirtyBody)
        // The output settings are copied so the clean markup serialises like the parsed input.
        clean.outputSettings = orig.outputSettings.clone()
        // Only the body's contents are returned, so anything in the head is dropped.
        return clean.body().html()
    }

    /**
     * The when is exhaustive, so adding a Variance constant stops this from compiling until it is
     * mapped.
     */
    @JvmStatic
    fun toVariance(variance: Variance): TypeVariance =
        when (variance) {
            Variance.INVARIANT -> TypeVariance.INV
            Variance.IN_VARIANCE -> TypeVariance.IN
            Variance.OUT_VARIANCE -> TypeVariance.OUT
        }

    /**
     * For example, a type erasing to Array<String> yields a String array of length 0. A non-array
     * type throws.
     */
    @JvmStatic
    fun createEmptyArray(type: TypeReference): Any {
        val kClass = TypeErasure.erasedClass(type)
        val clazz = ClassMapping.javaClassOf(kClass)
        if (!clazz.isArray) {
            throw ReflectionInternalError("Cannot instantiate the default empty array of type ${clazz.simpleName}, because it is not an array type")
        }
        return java.lang.reflect.Array.newInstance(clazz.componentType, 0)
    }

    /**
     * Two nulls are equal, and null never equals a non-null value. Identical references
     * short-circuit before equals is called.
     */
    @JvmStatic
    fun equalsNullable(obj1: Any?, obj2: Any?): Boolean {
        return obj1 === obj2 || obj1 != null && obj1 == obj2
    }

    /**
     * Rounds to the nearest whole unit and right-aligns to 6 characters. 999_499 ns gives (999_499
     * + 500) / 1_000 = 999 µs, while 999_500 ns falls into the ms branch and gives (999_500 +
     * 500_000) / 1_000_000 = 1 ms, so a value never prints as "1000 µs".
     */
    @JvmStatic
    fun formatDuration(nanoseconds: Long): String {
        val prefix: String
        val sec: Long

        if (nanoseconds <= -999_500_000) {
            prefix = " s "
            // Negative values subtract the half unit because integer division truncates toward
            // zero. For example, -1_500 ns gives (-1_500 - 500) / 1_000 = -2 µs, which rounds away
            // from zero just as positives do.
            sec = ((nanoseconds - 500_000_000) / 1_000_000_000)
        } else if (nanoseconds <= -999_500) {
            prefix = " ms"
            sec = ((nanoseconds - 500_000) / 1_000_000)
        } else if (nanoseconds <= 0) {
            // Zero lands here: (0 - 500) / 1_000 truncates to 0, so it prints as "0 µs".
            prefix = " \u00b5s"
            sec = ((nanoseconds - 500) / 1_000)
        } else if (nanoseconds < 999_500) {
            prefix = " \u00b5s"
            sec = ((nanoseconds + 500) / 1_000)
        } else if (nanoseconds < 999_500_000) {
            prefix = " ms"
            sec = ((nanoseconds + 500_000) / 1_000_000)
        } else {
            prefix = " s "
            sec = ((nanoseconds + 500_000_000) / 1_000_000_000)
        }

        val result = "$sec$prefix"

        // Pads on the left to width 6, so "1 ms" becomes "  1 ms". Longer results are not cut.
        return String.format("%6s", result)
    }

    /**
     * Blocks the calling thread until the load finishes. A null item returns null without touching
     * the proxy. Interruption and load failure also return null, but other exceptions, such as a
     * missing current app, propagate.
     */
    @JvmStatic
    fun loadBitmapSync(item: Any?, proxy: Proxy?): Bitmap? {
        item?.let {
            try {
                val app: APP = currentApp!!
                applyProxy(app, proxy)

                val requester = Glide.b(app).f.e(app).d().H(it)
                val handler = RequestFuture<Bitmap>()
                requester.G(handler, handler, requester, RequestExecutors.futureExecutor)

                return handler.get()
            } catch (e: InterruptedException) {
                e.printStackTrace()
            } catch (e: ExecutionException) {
                e.printStackTrace()
            }
        }

        return null
    }

    /**
     * Returns the bound receiver, unboxed through its inline class when the callable has a single
     * non-value parameter of such a type.
     */
    @JvmStatic
    fun CallableImpl.unboxedBoundReceiver(): Any? {
        val boundReceiver = boundReceiver()
        // Inline class members are left alone. Otherwise, singleOrNull gives null when there are
        // zero or several non-value parameters, so only a single receiver of an inline class type
        // is unboxed.
        if (this !is FunctionImpl || !InlineClassSupport.isInlineClassMember(this)) {
            val receiverParameter = parameters().singleOrNull { it.kind() != ParameterKind.VALUE }
            val type = receiverParameter?.type()
            if (type != null) {
                val inlineClass = InlineClassSupport.inlineClassOf(type)
                if (inlineClass != null) {
                    return InlineClassSupport.unboxMethod(inlineClass, this).invoke(boundReceiver)
                }
            }
            return boundReceiver
        }
        return boundReceiver
    }

    @JvmStatic
    fun NameTable.getQualifiedString(index: Int): String {
        val name = qualifiedClassName(index)
        if (isLocalClassName(index)) {
            return com.google.android.gms.internal.play_billing.g0_2.l(".", name)
        }
        return name
    }

    /**
     * Returns null both when the key is missing and when its value is not a String.
     */
    @JvmStatic
    fun LocatorLocations.cssSelector(): String? {
        val value = otherLocations["cssSelector"]
        if (value is String) {
            return value
        }
        return null
    }

    /**
     * Looks for the compiled class that holds the member. The lookups are tried in order, and the
     * first match wins.
     */
    @JvmStatic
    fun findContainerClass(
        container: ProtoContainer,
        property: Boolean,
        field: Boolean,
        isConst: Boolean?,
        allowInterfaceCompanion: Boolean,
        finder: BinaryClassFinder,
        metadataVersion: MetadataVersion,
    ): BinaryClass? {
        val source = container.source
        if (property) {
            // Properties must say whether they are const. Calling this with a null isConst for a
            // property throws.
            if (isConst == null) {
                error("isConst should not be null for property (container=$container)")
            }
            // Interface properties are looked up in the nested DefaultImpls class.
            if (container is ClassContainer && container.kind == ClassKind.INTERFACE) {
                return ClassFinding.findBinaryClass(
                    finder,
                    container.classId.nestedClassId(Name.identifier("DefaultImpls")),
                    metadataVersion
                )
            }
            // A const top-level property is looked up in its facade class when the source names
            // one.
            if (isConst && container is PackageContainer) {
                val facadeName = (source as? PackagePartSource)?.facadeClassName
                if (facadeName != null) {
                    // The internal name uses slashes. "a/b/C" becomes package "a.b" with short
                    // name "C".
                    val fqName = FqName(facadeName.internalName().replace('/', '.'))
                    return ClassFinding.findBinaryClass(
                        finder,
                        ClassId(fqName.parent(), fqName.unsafe.shortName()),
                        metadataVersion
                    )
                }
            }
        }
        // Companion object fields are held in the outer class for classes and enums. For
        // interfaces and annotation classes this applies only when allowInterfaceCompanion is
        // true; otherwise lookup falls through.
        if (field && container is ClassContainer && container.kind == ClassKind.COMPANION_OBJECT) {
            val outerClass = container.outerClass
            if (outerClass != null) {
                val outerKind = outerClass.kind
                if (outerKind == ClassKind.CLASS || outerKind == ClassKind.ENUM_CLASS ||
                    allowInterfaceCompanion && (outerKind == ClassKind.INTERFACE || outerKind == ClassKind.ANNOTATION_CLASS)
                ) {
                    return (outerClass.source as? BinarySourceElement)?.binaryClass
                }
            }
        }
        // For package members, an already known class is preferred over a fresh lookup.
        if (container is PackageContainer && source is PackagePartSource) {
            return source.knownBinaryClass ?: ClassFinding.findBinaryClass(finder, source.classId(), metadataVersion)
        }
        // Class containers that match none of the cases above give null.
        return null
    }

    /**
     * Takes 5 bits, so the result is always 0..31. For index 4660 and shift 5: 4660 shr 5 = 145,
     * and 145 and 31 = 17.
     */
    @JvmStatic
    fun indexSegment(index: Int, shift: Int): Int = (index shr shift) and 0x1f

    /**
     * Returns false as soon as any present field or accessor is not accessible. Missing members
     * count as accessible. The callable must be a PropertyMember, or the cast throws.
     */
    @JvmStatic
    fun isMemberAccessible(callable: CallableMember): Boolean {
        if (callable is MutableProperty) {
            val property = callable as PropertyMember
            val field = JvmMapping.javaField(property)
            if (field != null && !field.isAccessible) {
                return false
            }
            val getter = JvmMapping.javaMethod(property.getter())
            if (getter != null && !getter.isAccessible) {
                return false
            }
            val setter = JvmMapping.javaMethod((callable as MutableProperty).setter())
            if (setter != null && !setter.isAccessible) {
                return false
            }
        } else {
            val property = callable as PropertyMember
            val field = JvmMapping.javaField(property)
            if (field != null && !field.isAccessible) {
                return false
            }
            val getter = JvmMapping.javaMethod(property.getter())
            if (getter != null && !getter.isAccessible) {
                return false
            }
        }
        return true
    }

    @JvmStatic
    fun CallableImpl.isAnnotationConstructor(): Boolean =
        isConstructor() && container().jClass().isAnnotation

    /**
     * An unbound reference reports the NO_RECEIVER sentinel, so any other receiver, even null,
     * counts as bound.
     */
    @JvmStatic
    fun CallableImpl.isBound(): Boolean =
        boundReceiver() != kotlin.jvm.internal.CallableReference.NO_RECEIVER

    /**
     * "<init>" is the JVM name of every constructor.
     */
    @JvmStatic
    fun CallableImpl.isConstructor(): Boolean = name == "<init>"

    /**
     * A null initializer throws at once. A null initial value is allowed.
     */
    @JvmStatic
    fun lazySoft(initialValue: DeclarationDescriptor?, initializer: Function0<*>?): LazySoftValue {
        if (initializer == null) {
            throw IllegalArgumentException("Argument for @NotNull parameter 'initializer' of kotlin/reflect/jvm/internal/ReflectProperties.lazySoft must not be null")
        }
        return LazySoftValue(initialValue, initializer)
    }

    @JvmStatic
    fun loadCircleImage(imageView: ImageView, item: Any?, proxy: Proxy?) {
        val context: Context = imageView.context

        // The proxy is applied before each load so the request goes through the current client.
        applyProxy(context, proxy)

        val options = CoverRequestOptions()
            .transform(CircleCropTransformation(), true)
        Glide
            .with(imageView.context)
            .p(item)
            .C_2(options)
            .F(imageView)
    }

    @JvmStatic
    fun loadTransformedImage(imageView: ImageView, item: Any?, pageWidth: Int, proxy: Proxy?) {
        val context: Context = imageView.context

        applyProxy(context, proxy)

        val options = CoverRequestOptions()
            .transform(CropTransformation(), true)
        val request = Glide
            .with(imageView.context)
            .p(item)
            .C_2(options)
        // The custom target receives the page width. No listener is attached.
        request.G(ImageViewTarget(imageView, item, pageWidth), null, request, RequestExecutors.targetExecutor)
    }

    @JvmStatic
    fun loadImage(imageView: ImageView, item: Any?, placeHolderResourceId: Int, proxy: Proxy?) {
        // Throws ClassCastException if the manager returned for this context is not an
        // ImageRequestManager.
        val requestManager = Glide.with(imageView.context) as ImageRequestManager

        loadImageInto(requestManager, imageView, item, placeHolderResourceId, proxy, null)
    }

    @JvmStatic
    fun loadImageInto(
        requestManager: RequestManager,
        imageView: ImageView,
        item: Any?,
        placeHolderResourceId: Int,
        proxy: Proxy?,
        requestListener: RequestListener?,
    ) {
        val context: Context = imageView.context

        applyProxy(context, proxy)

        // The same resource is shown while loading and when loading fails.
        val options = CoverRequestOptions()
            .error(placeHolderResourceId)
            .placeholder(placeHolderResourceId)
        requestManager.p(item)
            .f(DiskCacheStrategy.imageStrategy)
            .L(com.bumptech.glide.a_2.b())
            .C_2(options)
            .B(requestListener)
            .F(imageView)
    }

    @JvmStatic
    fun findParentView(ic: InputConnection?, editorInfo: EditorInfo, editable: TextView) {
        if (ic != null && editorInfo.hintText == null) {
            // walks up to the top of the view hierarchy
            var parent: ViewParent? = editable.parent
            while (parent is View) {
                parent = parent.parent
            }
        }
    }

    /**
     * Returns null when metadata, manifest or spine is missing. The guide is optional.
     */
    @JvmStatic
    fun parseOpfPackage(document: XmlElement, filePath: Href): PackageDocument? {
        val packageNode = document
        val prefixAttr = packageNode.attribute("prefix")
        val prefixes: Map<String, String> = (if (prefixAttr != null) PropertyResolver.parsePrefixes(prefixAttr) else null)
            ?: emptyMap()
        // Map addition lets the document's own prefixes override predefined ones with the same
        // key.
        val prefixMap = PropertyResolver.predefinedPrefixes + prefixes

        val versionStr = packageNode.attribute("version")
        // A missing or non-numeric version is taken as 1.2, so the spine toc attribute is still
        // read.
        val version: Double = versionStr?.toDoubleOrNull() ?: 1.2
        val metadataNode = packageNode.childrenNamed("metadata", "http://www.idpf.org/2007/opf").firstOrNull()

        val initialMetaItems = metadataNode?.run {
            val metaElements = ArrayList<XmlElement>()
            val metaPropElements = ArrayList<XmlElement>()
            val linkElements = ArrayList<XmlElement>()
            val dcElements = ArrayList<XmlElement>()

            // Children outside the DC and OPF namespaces are ignored. OPF meta elements are split
            // by whether they carry a property attribute.
            children().forEach { childNode ->
                val namespace = childNode.namespace
                val localName = childNode.name
                when {
                    namespace == "http://purl.org/dc/elements/1.1/" -> {
                        dcElements.add(childNode)
                    }
                    namespace == "http://www.idpf.org/2007/opf" && localName == "meta" -> {
                        val property = childNode.attribute("property")
                        if (property == null) {
                            metaElements.add(childNode)
                        } else {
                            metaPropElements.add(childNode)
                        }
                    }
                    namespace == "http://www.idpf.org/2007/opf" && localName == "link" -> {
                        linkElements.add(childNode)
                    }
                }
            }

            // Entries with a blank property or blank text are dropped. Refines loses one leading
            // "#", so "#t1" becomes "t1".
            val refinedMapItems =
                metaPropElements.mapNotNull { metaPropNode ->
                    val property = metaPropNode.attribute("property")?.trim()?.takeIf { it.isNotEmpty() }
                        ?: return@mapNotNull null
                    val value = metaPropNode.text()?.trim()?.takeIf { it.isNotEmpty() }
                        ?: return@mapNotNull null
                    val resolvedProperty = PropertyResolver.resolveProperty(property, prefixMap, VocabType.META)
                    val scheme = metaPropNode.attribute("scheme")?.trim()?.takeIf { it.isNotEmpty() }
                        ?.let { PropertyResolver.resolveProperty(it, prefixMap, null) }
                    val refines = metaPropNode.attribute("refines")?.removePrefix("#")
                    EpubMeta(
                        metaPropNode.id(),
                        refines,
                        null,
                        resolvedProperty,
                        value,
                        metaPropNode.lang,
                        scheme,
                        4,
                    )
                }

            // Holds the properties set by metas that refine nothing. Name/content metas with the
            // same resolved property are dropped below, so the property form wins.
            val noRefineMapItems =
                refinedMapItems
                    .filter { it.refines == null }
                    .map { it.property }
                    .toSet()

            val basicMapItems =
                metaElements
                    .mapNotNull { metaNode ->
                        val name = metaNode.attribute("name")?.trim()?.takeIf { it.isNotEmpty() }
                            ?: return@mapNotNull null
                        val content = metaNode.attribute("content")?.trim()?.takeIf { it.isNotEmpty() }
                            ?: return@mapNotNull null
                        EpubMeta(
                            metaNode.id(),
                            null,
                            null,
                            PropertyResolver.resolveProperty(name, prefixMap, null),
                            content,
                            metaNode.lang,
                            null,
                            68,
                        )
                    }
                    .filterNot { noRefineMapItems.contains(it.property) }
                    .plus(refinedMapItems)

            val dcMapItems =
                dcElements.mapNotNull { dcNode ->
                    val value = dcNode.text()?.trim()?.takeIf { it.isNotEmpty() }
                        ?: return@mapNotNull null
                    val localName = dcNode.name
                    // The property comes from the element's local name; dc:title becomes the terms
                    // "title" property.
                    var property = "http://purl.org/dc/terms/$localName"
                    when (localName) {
                        "contributor",
                        "creator",
                        "publisher",
                        -> {
                            // opf:file-as and opf:role become child metas of the contributor,
                            // creator or publisher entry.
                            val fileAs =
                                dcNode.attributeNs("file-as", "http://www.idpf.org/2007/opf")
                                    ?.let {
                                        EpubMeta(
                                            dcNode.id(),
                                            null,
                                            null,
                                            "http://idpf.org/epub/vocab/package/meta/#file-as",
                                            it,
                                            dcNode.lang,
                                            null,
                                            70,
                                        )
                                    }
                            val role =
                                dcNode.attributeNs("role", "http://www.idpf.org/2007/opf")
                                    ?.let {
                                        EpubMeta(
                                            dcNode.id(),
                                            null,
                                            null,
                                            "http://idpf.org/epub/vocab/package/meta/#role",
                                            it,
                                            dcNode.lang,
                                            null,
                                            70,
                                        )
                                    }

                            val metas = listOfNotNull(fileAs, role)
                            EpubMeta(
                                dcNode.id(),
                                null,
                                metas,
                                property,
                                value,
                                dcNode.lang,
                                null,
                                66,
                            )
                        }
                        "date" -> {
                            // A date marked with the modification event is stored as the modified
                            // property instead of date.
                            if (dcNode.attributeNs("event", "http://www.idpf.org/2007/opf") == "modification") {
                                property = "http://purl.org/dc/terms/modified"
                            }
                            EpubMeta(
                                dcNode.id(),
                                null,
                                null,
                                property,
                                value,
                                dcNode.lang,
                                null,
                                70,
                            )
                        }
                        else ->
                            EpubMeta(
                                dcNode.id(),
                                null,
                                null,
                                property,
                                value,
                                dcNode.lang,
                                null,
                                70,
                            )
                    }
                }
                .plus(basicMapItems)

            // Links without href are dropped. A missing rel or properties attribute gives an empty
            // list. The final order is links, DC items, name/content metas, then property metas.
            val linkMapItems: List<MetaBase> =
                linkElements
                    .mapNotNull { linkNode ->
                        val resolvedHref = linkNode.attribute("href")?.let { it.resolveClassName() }
                            ?: return@mapNotNull null
                        val rel =
                            (linkNode.attribute("rel") ?: "")
                                .let { PropertyResolver.splitProperties(it) }
                                .map { PropertyResolver.resolveProperty(it, prefixMap, VocabType.LINK) }
                        val properties =
                            (linkNode.attribute("properties") ?: "")
                                .let { PropertyResolver.splitProperties(it) }
                                .map { PropertyResolver.resolveProperty(it, prefixMap, VocabType.LINK) }
                        val mediaType = linkNode.attribute("media-type")
                        val refines = linkNode.attribute("refines")?.removePrefix("#")
                        EpubLink(
                            linkNode.id(),
                            refines,
                            emptyList(),
                            LinkHref(filePath.resolve(resolvedHref)),
                            rel.toSet(),
                            mediaType?.let {
                                com.google.android.gms.internal.measurement.b4_2.x(it)
                            },
                            properties,
                        )
                    }
                    .plus(dcMapItems)

            // items refining another item are attached to it instead of being listed on their own
            val ids = linkMapItems.mapNotNull { it.id() }
            // A refines value that matches no id leaves the item at the top level.
            val topLevelItems = linkMapItems.filterNot { it.refines() != null && it.refines() in ids }
            val refinements = linkMapItems.groupBy { it.refines() }
            topLevelItems.map { MetaTreeBuilder.toMetaItem(it, refinements, emptySet()) }
        } ?: return null

        val manifest = packageNode.childrenNamed("manifest", "http://www.idpf.org/2007/opf").firstOrNull() ?: return null
        val spine = packageNode.childrenNamed("spine", "http://www.idpf.org/2007/opf").firstOrNull() ?: return null
        val guide = packageNode.childrenNamed("guide", "http://www.idpf.org/2007/opf").firstOrNull()
        val uniqueId = packageNode.attribute("unique-identifier")
        val itemNodes = manifest.childrenNamed("item", "http://www.idpf.org/2007/opf")

        val manifestItems =
            itemNodes.mapNotNull { itemNode ->
                val resolvedHref =
                    itemNode.attribute("href")?.let { it.resolveClassName() }
                        ?: return@mapNotNull null
                val url = filePath.resolve(resolvedHref)
                val properties =
                    (itemNode.attribute("properties") ?: "")
                        .let { PropertyResolver.splitProperties(it) }
                        .map { PropertyResolver.resolveProperty(it, prefixMap, VocabType.ITEM) }
                ManifestItem(
                    url,
                    itemNode.id(),
                    itemNode.attribute("fallback"),
                    itemNode.attribute("media-overlay"),
                    itemNode.attribute("media-type"),
                    properties,
                )
            }

        val rawSpineItems = spine.childrenNamed("itemref", "http://www.idpf.org/2007/opf")

        // Itemrefs without idref are dropped.
        val spineItems =
            rawSpineItems.mapNotNull { spineChild ->
                val idRefStr = spineChild.attribute("idref")
                    ?: return@mapNotNull null
                // Only the exact value "no" makes an itemref non-linear. A missing or other value
                // counts as linear.
                val notLinear = spineChild.attribute("linear") == "no"
                val rawProps =
                    (spineChild.attribute("properties") ?: "")
                        .let { PropertyResolver.splitProperties(it) }
                        .map { PropertyResolver.resolveProperty(it, prefixMap, VocabType.ITEMREF) }
                Itemref(
                    idRefStr,
                    !notLinear,
                    rawProps,
                )
            }

        // Any value other than "rtl" or "ltr", or none at all, leaves the direction unset.
        val packageDirection = when (spine.attribute("page-progression-direction")) {
            "rtl" -> ReadingDirection.RTL
            "ltr" -> ReadingDirection.LTR
            else -> null
        }
        // toc is kept only for versions below 3.0. A 2.0 package keeps it, while a 3.0 package
        // drops it.
        val toc =
            if (version < 3.0) {
                spine.attribute("toc")
            } else {
                null
            }

        val spineMetadata = SpineData(spineItems, packageDirection, toc)
        // A missing guide gives an empty list, and references without href are skipped.
        val referenceList = guide?.run {
            val guideReferenceNodes = childrenNamed("reference", "http://www.idpf.org/2007/opf")

            guideReferenceNodes.mapNotNull { childNode ->
                val resolvedHref =
                    childNode.attribute("href")?.let { it.resolveClassName() }
                        ?: return@mapNotNull null
                val url = filePath.resolve(resolvedHref)
                val chapterItemTypes =
                    childNode.attribute("type")
                        ?.let {
                            // Older guide type names are mapped to their vocabulary spellings
                            // before resolving, e.g. "text" becomes "bodymatter". Unknown types
                            // pass through unchanged.
                            when (it) {
                                "title-page" -> "titlepage"
                                "acknowledgements" -> "acknowledgments"
                                "text" -> "bodymatter"
                                "notes" -> "endnotes"
                                else -> it
                            }
                        }
                        ?.let { setOf(PropertyResolver.resolveProperty(it, prefixMap, VocabType.TYPE)) }
                        ?: emptySet()

                ChapterItem(
                    url,
                    null,
                    childNode.attribute("title"),
                    chapterItemTypes,
                    null,
                    114,
                )
            }
        } ?: emptyList<ChapterItem>()

        return PackageDocument(
            filePath,
            version,
            uniqueId,
            initialMetaItems,
            manifestItems,
            spineMetadata,
            referenceList,
        )
    }
}
