/*
 * Collects unrelated helpers: Glide image loading with a shared proxy setting, bitmap saving and
 * decoding, an app-op aware permission check, jsoup parsing and cleaning, kotlin-reflect helpers,
 * and duration and log formatting. Every Glide loading method (loadBitmapSync, loadCircleImage,
 * loadTransformedImage, loadImageInto) calls applyProxy before building its request. applyProxy
 * keeps the last proxy in the object's fields and swaps Glide's URL loader only when that proxy
 * changes. Because that loader is registered in Glide's shared registry, the proxy chosen by the
 * latest call applies to every later Glide URL load in the process, not only to the current one.
 */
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
import androidx.core.content.PermissionChecker

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.pelnetec.talnenia.base.APP

import org.jsoup.parser.HtmlTreeBuilder
import org.jsoup.parser.Parser
import org.jsoup.Jsoup

import app.css.parse.currentApp
import app.image.ImageRequestManager
import kotlin.reflect.KProperty as PropertyReference
import io.sentry.instrumentation.file.SentryFileOutputStream
import app.util9.ImageViewTarget
import app.utils.AppUtils
import app.talnenia.functions.ByteDecoder
import kotlin.reflect.jvm.internal.impl.load.kotlin.KotlinJvmBinaryClass as BinaryClass
import kotlin.reflect.jvm.internal.impl.load.kotlin.KotlinClassFinder as BinaryClassFinder
import kotlin.reflect.jvm.internal.impl.load.kotlin.KotlinClassFinderKt as ClassFinding
import kotlin.reflect.jvm.internal.impl.descriptors.DeclarationDescriptor
import kotlin.reflect.jvm.internal.ReflectProperties.LazySoftVal as LazySoftValue
import direction.LocatorLocations
import org.jsoup.nodes.Document as HtmlDocument
import org.jsoup.nodes.Element as HtmlElement
import org.jsoup.nodes.FormElement as HtmlFormElement
import org.jsoup.nodes.Node as HtmlNode
import org.jsoup.safety.Safelist as HtmlSafelist
import okhttp3.OkHttpClient as HttpClient
import okhttp3.OkHttpClient.Builder as HttpClientBuilder
import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.request.RequestOptions as CoverRequestOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.load.resource.bitmap.CircleCrop as CircleCropTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop as CropTransformation
import android.graphics.drawable.Drawable
import java.io.InputStream
import kotlin.reflect.jvm.javaField
import kotlin.reflect.jvm.javaMethod
import kotlin.reflect.jvm.internal.impl.load.kotlin.KotlinJvmBinarySourceElement as BinarySourceElement
import kotlin.reflect.jvm.internal.impl.load.kotlin.JvmPackagePartSource as PackagePartSource
import kotlin.reflect.jvm.internal.impl.types.model.TypeVariance
import kotlin.reflect.jvm.internal.impl.metadata.deserialization.MetadataVersion
import kotlin.reflect.jvm.internal.impl.metadata.deserialization.NameResolver as NameTable
import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf.Class.Kind as ClassKind
import kotlin.reflect.jvm.internal.impl.name.ClassId
import kotlin.reflect.jvm.internal.impl.name.FqName
import kotlin.reflect.jvm.internal.impl.name.Name
import kotlin.reflect.jvm.internal.impl.serialization.deserialization.ProtoContainer.Class as ClassContainer
import kotlin.reflect.jvm.internal.impl.serialization.deserialization.ProtoContainer.Package as PackageContainer
import kotlin.reflect.jvm.internal.impl.serialization.deserialization.ProtoContainer
import kotlin.reflect.KCallable as CallableMember
import kotlin.reflect.KMutableProperty as MutableProperty
import kotlin.reflect.KProperty as PropertyMember
import kotlin.reflect.KType as TypeReference
import kotlin.reflect.jvm.internal.KotlinReflectionInternalError as ReflectionInternalError
import kotlin.reflect.jvm.jvmErasure
import okhttp3.internal.concurrent.Task as ScheduledTask
import okhttp3.internal.concurrent.TaskQueue
import okhttp3.internal.concurrent.TaskRunner
import kotlin.reflect.jvm.internal.impl.types.Variance
import com.bumptech.glide.load.engine.DiskCacheStrategy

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

    /**
     * The proxy most recently installed by applyProxy, compared against the next requested proxy
     * to decide whether Glide's loader must be replaced.
     */
    @JvmField
    var proxy: Proxy? = null

    /**
     * Stays false until the first applyProxy call completes, so the first call always registers a
     * loader even when it asks for a null proxy, which equals this field's initial null.
     */
    @JvmField
    var proxyApplied: Boolean = false

    @JvmStatic
    fun parseHtml(html: String): HtmlDocument {
        // A new Parser is built on each call and given an empty base URI, so relative links in the
        // parsed document are left unresolved.
        return Parser(HtmlTreeBuilder()).parseInput(StringReader(html), "")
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
    fun PropertyReference<*>.setMemberAccessible(isAccessible: Boolean) {
        // Mutable properties also have a setter to change; a property with no backing field or no
        // Java accessor is skipped through the safe calls rather than failing.
        when (this) {
            is MutableProperty<*> -> {
                javaField?.setAccessible(isAccessible)
                getter.javaMethod?.setAccessible(isAccessible)
                setter.javaMethod?.setAccessible(isAccessible)
            }
            else -> {
                javaField?.setAccessible(isAccessible)
                getter.javaMethod?.setAccessible(isAccessible)
            }
        }
    }

    @JvmStatic
    fun applyProxy(context: Context, proxy: Proxy?) {
        // Proxy equality compares type and address, so passing an equal but distinct Proxy
        // instance still skips the costly registry swap.
        if (proxyApplied && ImageUtils.proxy == proxy) return
        if (proxy != null) {
            Log.d("ImageLoadUtil", "Setup proxy")
            val builder = HttpClientBuilder()
            if (proxy != builder.proxy) {
                builder.routeDatabase = null
            }
            builder.proxy = proxy
            // replace() swaps the GlideUrl-to-InputStream loader for the whole Glide instance, so
            // every later URL load goes through an OkHttp client built with this proxy.
            Glide.get(context).registry.replace(GlideUrl::class.java, InputStream::class.java, OkHttpUrlLoader.Factory(HttpClient(builder)))
        } else {
            Log.d("ImageLoadUtil", "Reset to no proxy")
            val builder = HttpClientBuilder()
            if (builder.proxy != null) {
                builder.routeDatabase = null
            }
            // A null proxy lets OkHttp fall back to its proxy selector, which is how this branch
            // resets to direct connections.
            builder.proxy = null
            Glide.get(context).registry.replace(GlideUrl::class.java, InputStream::class.java, OkHttpUrlLoader.Factory(HttpClient(builder)))
        }
        // Both fields are updated only after replace() returns, so if it throws, the state is not
        // marked as applied and the next call tries again.
        ImageUtils.proxy = proxy
        ImageUtils.proxyApplied = true
    }

    @JvmStatic
    fun saveBitmap(path: String, bitmap: Bitmap?) {
        // A null bitmap writes nothing and raises nothing.
        if (bitmap != null) {
            val file1 = File(path)

            try {
                // The image is compressed into memory first, so the target file is not opened or
                // truncated until compression has succeeded.
                val stream = ByteArrayOutputStream()
                // The format follows the extension, ignoring case: "a.JPG" gives JPEG, while
                // "a.jpeg" or "a.webp" gets PNG bytes. For PNG the quality of 100 is ignored
                // because PNG is lossless.
                if (path.endsWith(".jpg", true)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
                } else {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
                }

                // The output stream goes through Sentry's file instrumentation, and use() closes
                // it even if write or flush throws.
                val fout = SentryFileOutputStream.Factory.create(FileOutputStream(file1), file1)
                fout.use {
                    it.write(stream.toByteArray())
                    it.flush()
                }
                if (bitmap.isRecycled) {
                    bitmap.recycle()
                }
            } catch (e: Exception) {
                // saving is best effort
            }
        }
    }

    @JvmStatic
    fun mapToOneBased(position: Int): Int {
        // Maps 0 to 1, 1 to 2 and 2 to 3. Any other position, including negatives and 3, falls
        // through to 1.
        for (element in intArrayOf(1, 2, 3)) {
            if (element - 1 == position) {
                return element
            }
        }
        return 1
    }

    @JvmStatic
    fun loadBitmapDrawable(context: Context, base64: String): BitmapDrawable? {
        var stream: ByteArrayInputStream? = null

        try {
            // Any Throwable from decoding the text or the image, including out-of-memory errors,
            // is caught below and becomes a null result.
            stream = ByteArrayInputStream(ByteDecoder.decode(base64))
            val options = BitmapFactory.Options()
            // With inDensity 480 and the device dpi as target, BitmapFactory scales the pixels by
            // target/480. For example, a 96-pixel-wide image decodes to 48 pixels on a 240 dpi
            // screen.
            options.inDensity = 480
            options.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi
            // decodeStream returns null for data it cannot decode. The drawable is still built
            // around that null bitmap, so a non-null result does not promise an image.
            val bitmap = BitmapFactory.decodeStream(stream, null, options)
            return BitmapDrawable(context.resources, bitmap)
        } catch (e: Throwable) {
            return null
        } finally {
            try {
                // Closing is done in finally so it also runs after the early returns, and a
                // failure to close is swallowed so it cannot replace the result.
                stream?.close()
            } catch (e: Throwable) {
            }
        }
    }

    @JvmStatic
    fun isExternalStorageReady(): Boolean {
        val state = Environment.getExternalStorageState()
        // The two strings are the values of Environment.MEDIA_MOUNTED and MEDIA_MOUNTED_READ_ONLY,
        // so read-only storage also counts as ready. Callers that write must check for that
        // separately.
        return state != null && state.isNotEmpty() && (state == "mounted" || state == "mounted_ro") && Environment.getExternalStorageDirectory() != null
    }

    @JvmStatic
    fun ScheduledTask.logMessage(level: TaskQueue, message: String) {
        // The message is left-aligned in 22 columns. For example, "scheduled" is followed by 13
        // spaces, then ": " and the task name. It is logged at FINE, so it appears only when
        // TaskRunner's logger enables that level.
        TaskRunner.logger.fine("${level.name} ${String.format("%-22s", message)}: ${this.name}")
    }

    /**
     * Returns PERMISSION_DENIED (-1) when the permission itself is denied, and PERMISSION_DENIED_APP_OP when it is
     * granted but its app op is not allowed. This lets callers tell the two apart.
     */
    @JvmStatic
    fun checkAppPermission(context: Context, permissionName: String): Int {
        val pid = Process.myPid()
        val uid = Process.myUid()
        var packageName: String? = context.packageName
        val permission = context.checkPermission(permissionName, pid, uid)

        // A plain denial returns at once, without looking up any app op.
        if (permission == PackageManager.PERMISSION_DENIED) return PackageManager.PERMISSION_DENIED

        // A permission that has no associated app op is decided by the permission check alone.
        val op = AppOpsManager.permissionToOp(permissionName) ?: return PackageManager.PERMISSION_GRANTED

        // If the context reports no package name, the first package registered for this uid is
        // used; a uid with no packages is treated as denied.
        if (packageName == null) {
            val packages = context.packageManager.getPackagesForUid(uid)
            if (packages == null || packages.isEmpty()) return PackageManager.PERMISSION_DENIED
            packageName = packages[0]
        }

        var mode: Int
        if (Process.myUid() == uid && context.packageName == packageName) {
            // On Android Q and later, the op is checked for the calling uid first and then for
            // this app's own uid with its op package name. The result is allowed only if both
            // checks pass.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val appOpsManager = context.getSystemService(AppOpsManager::class.java)
                // A missing AppOpsManager counts as ignored, so the result becomes PERMISSION_DENIED_APP_OP.
                mode = appOpsManager?.checkOpNoThrow(op, Binder.getCallingUid(), packageName) ?: AppOpsManager.MODE_IGNORED
                if (mode == AppOpsManager.MODE_ALLOWED) {
                    val opPackageName = context.opPackageName
                    mode = appOpsManager?.checkOpNoThrow(op, uid, opPackageName) ?: AppOpsManager.MODE_IGNORED
                }
            } else {
                // Before Q, noteProxyOpNoThrow is used, which also records the operation, not only
                // checks it.
                mode = context.getSystemService(AppOpsManager::class.java)!!.noteProxyOpNoThrow(op, packageName)
            }
        } else {
            mode = context.getSystemService(AppOpsManager::class.java)!!.noteProxyOpNoThrow(op, packageName)
        }

        // Any mode other than MODE_ALLOWED, such as MODE_IGNORED, MODE_ERRORED or MODE_DEFAULT, is
        // reported as PERMISSION_DENIED_APP_OP (-2).
        return if (mode == AppOpsManager.MODE_ALLOWED) PackageManager.PERMISSION_GRANTED else PermissionChecker.PERMISSION_DENIED_APP_OP
    }

    @JvmStatic
    fun String.normalizeHtml(statusCollector: HtmlSafelist): String {
        // jsoup's own clean: the string is parsed as body content of a shell document with an
        // empty base URI, only what the safelist allows is copied into a fresh shell document
        // (with the dirty one's output settings), and that body's inner HTML is returned.
        return Jsoup.clean(this, statusCollector)
    }

    @JvmStatic
    fun toVariance(variance: Variance): TypeVariance =
        when (variance) {
            Variance.INVARIANT -> TypeVariance.INV
            Variance.IN_VARIANCE -> TypeVariance.IN
            Variance.OUT_VARIANCE -> TypeVariance.OUT
        }

    @JvmStatic
    fun createEmptyArray(type: TypeReference): Any {
        // The erasure of a KType for Array<String> is the String[] class, whose componentType is
        // String, so the result is an empty String[]. For a type such as Int the erasure is not an
        // array and the error below is thrown.
        val kClass = type.jvmErasure
        val clazz = kClass.java
        if (!clazz.isArray) {
            throw ReflectionInternalError("Cannot instantiate the default empty array of type ${clazz.simpleName}, because it is not an array type")
        }
        return java.lang.reflect.Array.newInstance(clazz.componentType, 0)
    }

    @JvmStatic
    fun equalsNullable(obj1: Any?, obj2: Any?): Boolean {
        // Identity is checked first, which makes two nulls equal. After that, only a non-null obj1
        // is asked to compare: (null, "a") is false, and ("a", null) is false through equals.
        return obj1 === obj2 || obj1 != null && obj1 == obj2
    }

    @JvmStatic
    fun formatDuration(nanoseconds: Long): String {
        val prefix: String
        val sec: Long

        // Integer division truncates toward zero, so negative values subtract half a unit and
        // positive values add one, which rounds half away from zero. The 999_500 thresholds move a
        // value up a unit when it would round to 1000 of the smaller one.
        if (nanoseconds <= -999_500_000) {
            prefix = " s "
            sec = ((nanoseconds - 500_000_000) / 1_000_000_000)
        } else if (nanoseconds <= -999_500) {
            prefix = " ms"
            sec = ((nanoseconds - 500_000) / 1_000_000)
        } else if (nanoseconds <= 0) {
            prefix = " \u00b5s"
            sec = ((nanoseconds - 500) / 1_000)
        } else if (nanoseconds < 999_500) {
            prefix = " \u00b5s"
            // Example: 999_499 ns gives (999_499 + 500) / 1_000 = 999, which becomes "999 µs";
            // zero falls in the branch above and becomes "0 µs".
            sec = ((nanoseconds + 500) / 1_000)
        } else if (nanoseconds < 999_500_000) {
            prefix = " ms"
            // Example: 1_234_567 ns gives (1_234_567 + 500_000) / 1_000_000 = 1, so the text is "1
            // ms".
            sec = ((nanoseconds + 500_000) / 1_000_000)
        } else {
            prefix = " s "
            sec = ((nanoseconds + 500_000_000) / 1_000_000_000)
        }

        val result = "$sec$prefix"

        // The result is padded on the left to six characters. The seconds unit " s " carries a
        // trailing space so it is as wide as " ms" and " µs". For example, "1 ms" becomes "  1
        // ms".
        return String.format("%6s", result)
    }

    @JvmStatic
    fun loadBitmapSync(item: Any?, proxy: Proxy?): Bitmap? {
        // A null item returns null without touching Glide or the proxy.
        item?.let {
            try {
                // A null currentApp throws a NullPointerException, which is not one of the caught
                // types and so reaches the caller.
                val app: APP = currentApp!!
                applyProxy(app, proxy)

                val requester = Glide.with(app).asBitmap().load(it)
                val handler = requester.submit()

                // get() blocks the calling thread until Glide finishes. Interruption and load
                // failures are printed and give a null result.
                return handler.get()
            } catch (e: InterruptedException) {
                e.printStackTrace()
            } catch (e: ExecutionException) {
                e.printStackTrace()
            }
        }

        return null
    }

    @JvmStatic
    fun NameTable.getQualifiedString(index: Int): String {
        val name = getQualifiedClassName(index)
        if (isLocalClassName(index)) {
            return com.google.android.gms.internal.play_billing.g0_2.l(".", name)
        }
        return name
    }

    @JvmStatic
    fun LocatorLocations.cssSelector(): String? {
        // Returns the value under "cssSelector" only when it is a String; a missing key or a value
        // of any other type gives null.
        val value = otherLocations["cssSelector"]
        if (value is String) {
            return value
        }
        return null
    }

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
            // Property lookups require isConst; a null here throws IllegalStateException from
            // error().
            if (isConst == null) {
                error("isConst should not be null for property (container=$container)")
            }
            // Properties declared in an interface are looked up in its nested DefaultImpls class.
            // For example, interface a.b.I resolves to a.b.I.DefaultImpls.
            if (container is ClassContainer && container.kind == ClassKind.INTERFACE) {
                return ClassFinding.findKotlinClass(
                    finder,
                    container.classId.createNestedClassId(Name.identifier("DefaultImpls")),
                    metadataVersion
                )
            }
            if (isConst && container is PackageContainer) {
                val facadeName = (source as? PackagePartSource)?.facadeClassName
                if (facadeName != null) {
                    // A facade internal name such as "a/b/FooKt" becomes FqName a.b.FooKt, which
                    // splits into package a.b and short name FooKt for the class lookup.
                    val fqName = FqName(facadeName.internalName.replace('/', '.'))
                    return ClassFinding.findKotlinClass(
                        finder,
                        ClassId(fqName.parent(), fqName.toUnsafe().shortName()),
                        metadataVersion
                    )
                }
            }
        }
        // Companion fields are looked up on the outer class when that class is a class or enum.
        // Interface and annotation outers count only when allowInterfaceCompanion is set.
        if (field && container is ClassContainer && container.kind == ClassKind.COMPANION_OBJECT) {
            val outerClass = container.outerClass
            if (outerClass != null) {
                val outerKind = outerClass.kind
                if (outerKind == ClassKind.CLASS || outerKind == ClassKind.ENUM_CLASS ||
                    allowInterfaceCompanion && (outerKind == ClassKind.INTERFACE || outerKind == ClassKind.ANNOTATION_CLASS)
                ) {
                    // If the outer class's source is not a binary source element, this returns
                    // null directly and does not fall through to the package case.
                    return (outerClass.source as? BinarySourceElement)?.binaryClass
                }
            }
        }
        if (container is PackageContainer && source is PackagePartSource) {
            // The binary class already attached to the source is preferred, and the finder is
            // asked only when none is cached.
            return source.knownJvmBinaryClass ?: ClassFinding.findKotlinClass(finder, source.classId, metadataVersion)
        }
        return null
    }

    @JvmStatic
    fun indexSegment(index: Int, shift: Int): Int = (index shr shift) and 0x1f

    @JvmStatic
    fun isMemberAccessible(callable: CallableMember<*>): Boolean {
        // Accessible means every Java part that exists is accessible. A missing backing field or
        // accessor is ignored rather than counted as inaccessible.
        if (callable is MutableProperty<*>) {
            val property = callable as PropertyMember<*>
            val field = property.javaField
            if (field != null && !field.isAccessible) {
                return false
            }
            val getter = property.getter.javaMethod
            if (getter != null && !getter.isAccessible) {
                return false
            }
            val setter = (callable as MutableProperty<*>).setter.javaMethod
            if (setter != null && !setter.isAccessible) {
                return false
            }
        } else {
            // Callables that are not properties, such as functions, fail this cast with a
            // ClassCastException, so only properties may be passed.
            val property = callable as PropertyMember<*>
            val field = property.javaField
            if (field != null && !field.isAccessible) {
                return false
            }
            val getter = property.getter.javaMethod
            if (getter != null && !getter.isAccessible) {
                return false
            }
        }
        return true
    }

    @JvmStatic
    fun lazySoft(initialValue: DeclarationDescriptor?, initializer: Function0<*>?): LazySoftValue<*> {
        // A null initializer throws IllegalArgumentException with a fixed message before anything
        // is created.
        if (initializer == null) {
            throw IllegalArgumentException("Argument for @NotNull parameter 'initializer' of kotlin/reflect/jvm/internal/ReflectProperties.lazySoft must not be null")
        }
        // The cast is unchecked, so an initializer that returns another type is not caught here.
        @Suppress("UNCHECKED_CAST")
        return LazySoftValue(initialValue, initializer as () -> DeclarationDescriptor?)
    }

    @JvmStatic
    fun loadCircleImage(imageView: ImageView, item: Any?, proxy: Proxy?) {
        val context: Context = imageView.context

        // The proxy is installed before the request is built so that this request is fetched
        // through the matching loader.
        applyProxy(context, proxy)

        // Unlike loadImageInto, this request sets no placeholder, no error image and no explicit
        // disk cache strategy.
        val options = CoverRequestOptions()
            .transform(CircleCropTransformation())
        Glide
            .with(imageView.context)
            .load(item)
            .apply(options)
            .into(imageView)
    }

    @JvmStatic
    fun loadTransformedImage(imageView: ImageView, item: Any?, pageWidth: Int, proxy: Proxy?) {
        val context: Context = imageView.context

        applyProxy(context, proxy)

        val options = CoverRequestOptions()
            .transform(CropTransformation())
        val request = Glide
            .with(imageView.context)
            .load(item)
            .apply(options)
        // The image goes into an ImageViewTarget that is given the view, the item and pageWidth,
        // instead of directly into the view.
        request.into(ImageViewTarget(imageView, item, pageWidth))
    }

    @JvmStatic
    fun loadImage(imageView: ImageView, item: Any?, placeHolderResourceId: Int, proxy: Proxy?) {
        // The cast throws ClassCastException unless the app's Glide setup returns an
        // ImageRequestManager from with().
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
        requestListener: RequestListener<Drawable>?,
    ) {
        val context: Context = imageView.context

        applyProxy(context, proxy)

        // The same resource is used for both placeholder and error, so a failed load keeps showing
        // the placeholder image.
        val options = CoverRequestOptions()
            .error(placeHolderResourceId)
            .placeholder(placeHolderResourceId)
        // AUTOMATIC lets Glide choose which data to cache on disk. Using no transition swaps the
        // loaded image in at once, with no cross-fade.
        requestManager.load(item)
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .transition(GenericTransitionOptions.withNoTransition())
            .apply(options)
            .listener(requestListener)
            .into(imageView)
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

}
