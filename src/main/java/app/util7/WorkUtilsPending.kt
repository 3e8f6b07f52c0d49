package app.util7

import app.holder2.h_2
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import bu.l
import bu.w_2
import ht.k_2
import java.io.ByteArrayInputStream
import java.io.File
import java.io.IOException
import java.io.ObjectInputStream
import java.lang.reflect.Field
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import java.security.MessageDigest
import java.util.LinkedHashSet
import java.util.regex.Matcher
import kotlin.math.abs
import kotlin.math.min
import org.json.JSONObject
import q00.p_2
import qx.j_2
import qx.t_2
import app.work.model.o_2
import app.work.model.u_2
import app.work.model.v_2
import v00.s
import app.image2.a4_2
import app.image2.f1_2
import app.image2.g1_2
import app.image2.h1_2
import app.image2.h4_2
import app.image2.i1_2
import app.image2.q3_2
import app.image2.w1_2
import app.image2.z_2
import ws.q_2
import ws.x_2
import wt.g_2
import wt.r
import x00.h0_2
import x00.i_2
import app.reader5.e2_2
import app.reader5.f0_2
import app.reader5.n1_2
import app.reader5.x0_2
import zq.b1_2
import io.ktor.http.URLBuilder

/** Members of WorkUtils that nothing in the app calls; moved out unchanged: they need WorkManager's, kotlin-reflect's, Ktor's, Realm's and kotlinx-serialization's internals or classes that exist nowhere.
 * buildJsonFormat is called only from app/boot/AppBootstrap.java (referenced nowhere); unwrapManagedObject (Realm's
 * internals) only from ActionFunction kind 2, which nothing builds. */
private class WorkUtilsPending {
    companion object {

        @JvmStatic
        fun toNetworkType(value: Int): o_2 {
            return when (value) {
                0 -> o_2.NOT_REQUIRED
                1 -> o_2.CONNECTED
                2 -> o_2.UNMETERED
                3 -> o_2.NOT_ROAMING
                4 -> o_2.METERED
                else -> if (Build.VERSION.SDK_INT < 30 || value != 5) {
                    throw IllegalArgumentException("Could not convert $value to NetworkType")
                } else {
                    o_2.TEMPORARILY_UNMETERED
                }
            }
        }

        @JvmStatic
        fun toOutOfQuotaPolicy(value: Int): u_2 {
            return when (value) {
                0 -> u_2.RUN_AS_NON_EXPEDITED_WORK_REQUEST
                1 -> u_2.DROP_WORK_REQUEST
                else -> throw IllegalArgumentException("Could not convert $value to OutOfQuotaPolicy")
            }
        }

        @JvmStatic
        fun toWorkState(value: Int): v_2 {
            return when (value) {
                0 -> v_2.ENQUEUED
                1 -> v_2.RUNNING
                2 -> v_2.SUCCEEDED
                3 -> v_2.FAILED
                4 -> v_2.BLOCKED
                5 -> v_2.CANCELLED
                else ->  throw IllegalArgumentException("Could not convert $value to State")
            }
        }

        @JvmStatic
        fun matchBoundsPair(bounds1: n1_2, bounds2: n1_2, half1: Boolean): e2_2? {
            val co1 = bounds1.f ?: return null
            if (co1.d != f0_2.STYLESHEET_ABSOLUTE_BOUNDS && co1.d != f0_2.STYLESHEET_SPREAD_NORMALIZED) return null
            val h1 = co1.c
            val co2 = bounds2.f ?: return null
            if (co2.d != f0_2.STYLESHEET_ABSOLUTE_BOUNDS && co2.d != f0_2.STYLESHEET_SPREAD_NORMALIZED) return null
            val w2 = co2.b
            val h2 = co2.c
            // Both heights must agree within 3%, and the first width must be about twice the
            // second.
            if (!isApproximatelyEqual(h1, h2) || !isApproximatelyEqual(co1.b, w2 * 2)) return null
            val geom1 = (bounds1.g)?.a ?: emptyList()
            val targets1 = ArrayList<x0_2>()
            for (item in geom1) {
                if (item.a()) targets1.add(item)
            }
            val geom2 = (bounds2.g)?.a ?: emptyList()
            val targets2 = ArrayList<x0_2>()
            for (item in geom2) {
                if (item.a()) targets2.add(item)
            }
            // The tolerance is 3% of the second width, so a width of 500 gives 15.
            val tolerance = w2 * 0.03

            var aGroup: x0_2? = null
            for (item in targets1) {
                // The first region must span at least 95% of the height and about twice w2 in
                // width, and start within tolerance of offset 0.
                if (item.e && item.d >= h1 * 0.95 && isApproximatelyEqual(item.c, w2 * 2) && abs(item.a) <= tolerance) {
                    aGroup = item
                    break
                }
            }
            val a0 = aGroup ?: return null

            var bGroup: x0_2? = null
            for (item in targets2) {
                // The partner region must have the same size as a0 and sit about one width w2 to
                // the left (item.a near -w2).
                if (item.e && item.d >= h2 * 0.95 && isApproximatelyEqual(item.c, a0.c) && isApproximatelyEqual(item.d, a0.d) && abs(item.a + w2) <= tolerance) {
                    bGroup = item
                    break
                }
            }
            val b0 = bGroup ?: return null
            // w2 is passed as the extent limit, so every listed region must lie within -tol to
            // w2+tol.
            if (allWithinBounds(q_2.F0(a0, targets1), w2, tolerance) && allWithinBounds(q_2.F0(b0, targets2), w2, tolerance)) {
                return e2_2(bounds1, bounds2, half1)
            }
            return null
        }

        @JvmStatic
        fun putFilename(whereParams: c10.k_2, filename: String?) {
            // A null filename removes the key instead of storing a null.
            if (filename == null) {
                whereParams.remove("filename")
            } else {
                whereParams.a(filename, "filename")
            }
        }

        @JvmStatic
        fun stateToInt(state: v_2): Int {
            // These codes must stay the inverse of toWorkState, because values written here are
            // read back there.
            return when (state) {
                v_2.ENQUEUED -> 0
                v_2.RUNNING -> 1
                v_2.SUCCEEDED -> 2
                v_2.FAILED -> 3
                v_2.BLOCKED -> 4
                v_2.CANCELLED -> 5
            }
        }

        @JvmStatic
        fun copyUrlInto(dst: URLBuilder, src: URLBuilder) {
            val scheme = src.a
            dst.a = scheme

            val param1 = src.b
            dst.b = param1

            dst.c = src.c
            val pathSegments = src.h
            dst.h = pathSegments

            dst.e = src.e
            dst.f = src.f
            // dst.i gets a new cs.e0_2 filled from src.i rather than src.i itself, and dst.j is
            // built from that new object.
            val queryBuilder = cs.e0_2(
                2
            )
            CssEscaper.f(queryBuilder, src.i)
            dst.i = queryBuilder
            dst.j = h_2(queryBuilder)
            val param2 = src.g
            dst.g = param2
            dst.d = src.d
        }

        @JvmStatic
        fun buildJsonFormat(function: Function1<qx.h_2, Unit>): t_2 {
            val p = qx.c_2.d
            val builder = qx.h_2()
            val jsonConfiguration = p.a
            builder.a = jsonConfiguration.a
            builder.b = jsonConfiguration.e
            builder.c = jsonConfiguration.b
            builder.d = jsonConfiguration.c
            val indent = jsonConfiguration.f
            builder.e = jsonConfiguration.g
            builder.f = jsonConfiguration.h
            val classDiscriminatorMode = jsonConfiguration.k
            val useArrayPolymorphism = jsonConfiguration.j
            builder.g = jsonConfiguration.i
            builder.h = jsonConfiguration.d
            val serializersModule = p.b
            val builderAction = function
            // The action runs after the defaults are copied, so its settings override them.
            builderAction.invoke(builder)
            // The indent, class discriminator mode and array polymorphism are taken from the
            // default configuration, not from the builder.
            val configuration = if (indent != "    ") {
                throw IllegalArgumentException(
                    "Indent should not be specified when default printing mode is used"
                )
            } else {
                val jsonConfiguration2 = j_2(
                    builder.a,
                    builder.c,
                    builder.d,
                    builder.h,
                    builder.b,
                    indent,
                    builder.e,
                    builder.f,
                    builder.g,
                    useArrayPolymorphism,
                    classDiscriminatorMode
                )
                jsonConfiguration2
            }
            val t = t_2(configuration, serializersModule)
            if (serializersModule != sx.a_2.a) {
                val mapExactPolymorphism = qx.a_2.NONE
            }
            return t
        }

        @JvmStatic
        @Synchronized
        fun recordEventWithContext(ctx: Context?, evn: String?, `val`: String?, tracker: v8.b_2?) {
            // Failures are caught and handed to ux.a_2.b, so recording never throws to the caller.
            // A null context or tracker does nothing.
            try {
                if (ctx == null || tracker == null) {
                    return
                }
                ReaderUtils.e(ctx, tracker.j.b(evn), `val`)
            } catch (e: Throwable) {
                ux.a_2.b(e)
            }
        }

        @JvmStatic
        fun recordBizEvent(biz: String?, tracker: v8.b_2?) {
            if(tracker == null) return
            tracker.j.g("biz", biz)
        }

        @JvmStatic
        fun recordKeyValue(tracker: v8.b_2?, category: String?, subKey: String?, `val`: String?) {
            if(tracker == null) return
            // For subKey "a" and value "b" this gives "a|b". A null part appears as "null".
            val formatted = "$subKey|${`val`}"
            tracker.j.g(category, formatted)
        }

        @JvmStatic
        fun recordException(tracker: v8.b_2?, category: String?, `val`: String?, err: Throwable?) {
            if(tracker == null) return
            val cause = bd.k_2.c(err)
            tracker.j.j(category, `val`, cause)
        }

        @JvmStatic
        fun recordBizException(tracker: v8.b_2?, biz: String?, err: Throwable?, addn: String?) {
            if(tracker == null) return
            // The message has the form "<addn>: <cause>", and a null addn prints as "null".
            tracker.j.j("biz", biz,
                "$addn: ${bd.k_2.c(err)}"
            )
        }

        @JvmStatic
        fun plusAcceptedTypes(fileType: i_2, vararg types: h0_2): i_2 {
            val result = i_2(ws.j0_2.G(fileType.a,
                types.toSet()
            ), fileType.b, fileType.c)
            return result
        }

        @JvmStatic
        suspend fun isBelowLimit(context: s): Boolean {
            return when (val head = context.S()) {
                is p_2 -> (head.b as Number).toLong() < 5000000L
                is q00.o_2 -> {
                    val error = head.b as v00.q_2
                    false
                }
                else -> {
                    throw NoWhenBranchMatchedException()
                }
            }
        }

        @JvmStatic
        fun createPropertyCaller(descriptor: z_2, isGetter: Boolean): g_2 {
            if (w1_2.a.e(descriptor.C().j)) {
                return wt.z_2.a
            }
            val signature = a4_2.b(descriptor.C().x())
            val caller: g_2
            when (signature) {
                is h1_2 -> {
                    val propertySignature = signature.f
                    val methodSignature = signature.e
                    val member: dv.c_2?
                    if (isGetter) {
                        // A getter is used only when methodSignature.g() holds. A setter is used
                        // only when bit 8 of methodSignature.b is set.
                        member = if (methodSignature.g()) methodSignature.e else null
                    } else {
                        member = if ((methodSignature.b and 8) == 8) methodSignature.f else null
                    }
                    val method: Method? = if (member != null)
                        descriptor.C().h.E(propertySignature.getString(member.c), propertySignature.getString(member.d))
                    else null
                    // Without a method, this falls back to the underlying property of an inline
                    // class when it has no getter or setter and is named like the class
                    // representation, and otherwise to the backing field.
                    if (method == null) {
                        val property = descriptor.C().x()
                        if (property.a0() == null && property.f0().isEmpty()) {
                            val containingClass = property.o_4() as? bu.f_2
                            val representationName = if (containingClass != null) (containingClass.p0() as? w_2)?.a else null
                            if (representationName == property.getName() &&
                                descriptor.C().x().getVisibility() == bu.q_2.d) {
                                val container = descriptor.C().x().o_4()
                                var runtimeClass: Class<*>? = null
                                if (container is bu.f_2 && iv.h_2.a(container)) {
                                    runtimeClass = h4_2.p(container)
                                        ?: throw lt.a_2(
                                            "Class object for the class " + container.getName() +
                                                    " cannot be found (classId=" + mv.d_2.f(container as bu.i_2) + ")"
                                        )
                                }
                                // An inline class whose runtime class cannot be resolved has no
                                // field to read, so this is an error.
                                if (runtimeClass == null) {
                                    throw lt.a_2("Underlying property of inline class " + descriptor.C() + " should have a field")
                                }

                                val getter = CssEscaper.w(runtimeClass, descriptor.C())
                                val isInlineAccessor =
                                    q3_2.r(descriptor)
                                caller =
                                    if (isInlineAccessor) {
                                        wt.w_2(getter, q3_2.k(descriptor.C()))
                                    } else {
                                        wt.x_2(getter)
                                    }
                                return CssEscaper.n(x_2.a, descriptor, caller, false)
                            }
                        }
                        val fieldOrNull = descriptor.C().h()
                            ?: throw lt.a_2("No accessors or field is found for property " + descriptor.C())
                        caller = createFieldAccessor(descriptor, isGetter, fieldOrNull)
                    } else if (!Modifier.isStatic(method.getModifiers())) {
                        val isInlineClassMemberFunction =
                            q3_2.r(descriptor)
                        caller = if (isInlineClassMemberFunction) r(method, q3_2.k(descriptor.C())) else wt.u_2(method)
                    } else {
                        val annotations = descriptor.C().x().getAnnotations()
                        val isJvmStatic = annotations.J(h4_2.a)
                        // A static method annotated as in h4_2.a is treated differently from other
                        // static methods.
                        caller = if (isJvmStatic) {
                            val isInlineClassAccessor =
                                q3_2.r(descriptor)
                            if (isInlineClassAccessor) wt.s(method, false, 4) else wt.u_2(method, true, 4, 1)
                        } else {
                            val isInlineClassStaticFunction =
                                q3_2.r(descriptor)
                            if (isInlineClassStaticFunction) wt.t_2(method, false, q3_2.k(descriptor.C())) else wt.u_2(method, false, 6, 2)
                        }
                    }
                }
                is f1_2 -> caller = createFieldAccessor(descriptor, isGetter, signature.c)
                is g1_2 -> {
                    val method2: Method =
                        if (isGetter) {
                            signature.c
                        } else {
                            signature.d
                                ?: throw lt.a_2("No source found for setter of Java method property: " + signature.c)
                        }
                    caller = if (q3_2.r(descriptor)) {
                        r(method2, q3_2.k(descriptor.C()))
                    } else {
                        wt.u_2(method2)
                    }
                }
                is i1_2 -> {
                    val accessorSignature = if (isGetter) {
                        signature.c
                    } else {
                        signature.d ?:
                        throw lt.a_2("No setter found for property " + descriptor.C())
                    }
                    val owner = descriptor.C().h
                    val methodName = accessorSignature.a
                    val name = methodName.b
                    val desc2 = methodName.c
                    val method3 = owner.E(
                        name,
                        desc2
                    ) ?: throw lt.a_2(
                        "No accessor found for property " + descriptor.C()
                    )
                    val isStaticAccessor = Modifier.isStatic(method3.getModifiers())
                    // This branch returns the caller directly, without the CssEscaper.n wrapping
                    // applied by the other branches.
                    return if (q3_2.r(descriptor)) {
                        r(method3, q3_2.k(descriptor.C()))
                    } else {
                        wt.u_2(method3)
                    }
                }
                else -> throw NoWhenBranchMatchedException()
            }
            return CssEscaper.n(x_2.a, descriptor, caller, false)
        }

        @JvmStatic
        suspend fun readKeysIfMatching(dataSource: s, payload: Array<String>): q00.q_2 {
            val keysResult: q00.q_2 = when (val bytesResult = dataSource.h0(null)) {
                is q00.o_2 -> q00.o_2(bytesResult.b)
                is p_2 -> {
                    val data = bytesResult.b as ByteArray
                    when (val dataResult = a8.f_2.k(data)) {
                        is p_2 -> p_2(dataResult.b)
                        is q00.o_2 -> {
                            when (val error = dataResult.b as v00.i_2) {
                                is v00.h_2 -> q00.o_2(v00.o_2(error.c))
                                is v00.g_2 -> return p_2(false)
                                else -> throw NoWhenBranchMatchedException()
                            }
                        }
                        else -> throw NoWhenBranchMatchedException()
                    }
                }
                else -> throw NoWhenBranchMatchedException()
            }
            return when (keysResult) {
                is p_2 -> {
                    val iterator = (keysResult.b as JSONObject).keys()
                    // Every payload entry must be a key of the object, so an empty payload always
                    // matches.
                    p_2(iterator.asSequence().toSet().containsAll(payload.toList()))
                }
                is q00.o_2 -> q00.o_2(keysResult.b as v00.q_2)
                else -> throw NoWhenBranchMatchedException()
            }
        }

        @JvmStatic
        fun matchRegion(pattern: Matcher, startFrom: Int, sequence: CharSequence): jw.m? {
            // find(startFrom) resets the matcher before searching, and it throws
            // IndexOutOfBoundsException when startFrom is outside the input.
            return if(pattern.find(startFrom)) jw.m(pattern, sequence)
                    else null
        }

        @JvmStatic
        fun missingAnyTypes(fileType: i_2, vararg types: h0_2): Boolean {
            // This is true when fileType.a holds an element not in types. An empty fileType.a
            // gives false.
            return !(types.toSet().containsAll(fileType.a))
        }

        @JvmStatic
        fun unwrapManagedObject(obj: zq.f1_2): zq.m {
            // An object of type b1_2 must resolve to a managed object or this throws. Any other
            // object is returned as it is.
            return when(obj) {
                is b1_2 -> st.g0_2.t(obj as kr.a_2)
                    ?: throw IllegalArgumentException(
                        "Cannot delete unmanaged objects.")
                else -> obj
            }
        }

        @JvmStatic
        @Synchronized
        fun reportEventSafely(context: Context?, category: String?, `val`: String?, tracker: v8.b_2?) {
            // A null context or tracker makes this a no-op. Like recordEventWithContext, it is
            // synchronized on the companion object.
            if(context == null || tracker == null){
                return
            }
            CssEscaper.d(
                context,
                tracker.j,
                category,
                `val`
            )
        }

        @JvmStatic
        fun recordTrace(tracker: v8.b_2?, key: String?, subKey: String?, `val`: String?) {
            if(tracker == null) return
            tracker.j.j(key, subKey, `val`)
        }

        @JvmStatic
        fun deserializeUriSet(bytes: ByteArray): LinkedHashSet<r7.d_2> {
            val mutableSet = LinkedHashSet<r7.d_2>()
            // An empty array returns an empty set without opening ObjectInputStream, which would
            // fail on the missing stream header.
            if (bytes.isEmpty()) {
                return mutableSet
            }
            // On an IOException the entries read so far are kept, so a truncated array yields a
            // partial set rather than an error.
            try {
                ByteArrayInputStream(bytes).use { byteInputStream ->
                    val stream = ObjectInputStream(byteInputStream)
                    stream.use { objectInputStream ->
                        val size = objectInputStream.readInt()
                        for (i in 0 until size) {
                            // The URI string is read before the boolean even though the
                            // constructor takes the boolean first; this matches the stream layout
                            // of an int count followed by a UTF string and a boolean for each
                            // entry.
                            val uri = Uri.parse(objectInputStream.readUTF())
                            mutableSet.add(
                                r7.d_2(
                                    objectInputStream.readBoolean(),
                                    uri
                                )
                            )
                        }
                    }
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
            return mutableSet
        }

        @JvmStatic
        fun addCallback(
            builder: n6.x_2,
            negCb: String,
            posCb: List<n6.f_2>?,
            content: Function4<*, *, *, *, *>,
            msgId: Int
        ) {
            val messagingManager = builder.f
            val messageFactory = messagingManager.b(
                k7.i_2.m(
                    o6.i_2::class.java
                )
            ) as o6.i_2
            val callbackMessage = o6.j_2(
                messageFactory,
                negCb,
                content
            )
            // When bit 2 of msgId is set, posCb is ignored. Otherwise posCb must be non-null or
            // this throws.
            val list = if ((msgId and 2) != 0) x_2.a else posCb!!
            for (cb in list) {
                val virtualFile = cb.a
                val generatedFile = cb.b
                (callbackMessage.c as java.util.LinkedHashMap<String, n6.g_2>)[virtualFile] = generatedFile
            }
            // The message is built only after all entries are copied into its map.
            builder.h.add(callbackMessage.a())
        }

        @JvmStatic
        fun createFieldAccessor(descriptor: z_2, isGetter: Boolean, accessor: Field): wt.v_2 {
            val property: l = descriptor.C().x()
            val containingDeclaration = property.o_4()
            // Decides whether the field is read through the instance rather than statically
            val isInstanceAccess = iv.d_2.k(containingDeclaration) && run {
                val outerDeclaration = containingDeclaration.o_4()
                !iv.d_2.l(outerDeclaration, kotlin.reflect.jvm.internal.impl.descriptors.ClassKind.INTERFACE) && !iv.d_2.l(outerDeclaration, kotlin.reflect.jvm.internal.impl.descriptors.ClassKind.ANNOTATION_CLASS) ||
                        (property is uv.q_2 && ev.h_2.d(property.B))
            }
            // A static field that is not read through the instance gets a static accessor.
            if (!isInstanceAccess && Modifier.isStatic(accessor.getModifiers())) {
                val annotations = descriptor.C().x().getAnnotations()
                val isJvmStatic = annotations.J(h4_2.a)
                if (isJvmStatic) {
                    if (isGetter) {
                        if (q3_2.r(descriptor)) {
                            return wt.k_2(accessor, false)
                        }
                        return wt.l(accessor, true)
                    }
                    if (q3_2.r(descriptor)) {
                        return wt.o_2(accessor, hasNonNullableType(descriptor), false)
                    }
                    return wt.p_2(accessor, hasNonNullableType(descriptor), true)
                }
                if (isGetter) {
                    // A static field without the annotation uses mode 2. Instance fields below use
                    // mode 0.
                    return wt.l(accessor, 2)
                }
                return wt.p_2(accessor, hasNonNullableType(descriptor), 2)
            }
            if (isGetter) {
                if (q3_2.r(descriptor)) {
                    return wt.j_2(accessor, q3_2.k(descriptor.C()))
                }
                return wt.l(accessor, 0)
            }
            if (q3_2.r(descriptor)) {
                return wt.n_2(accessor, hasNonNullableType(descriptor), q3_2.k(descriptor.C()))
            }
            return wt.p_2(accessor, hasNonNullableType(descriptor), 0)
        }

        @JvmStatic
        fun hasNonNullableType(descriptor: z_2): Boolean {
            return !wv.b1_2.e(descriptor.C().x().getType())
        }

        @JvmStatic
        fun allWithinBounds(
            targets: ArrayList<x0_2>,
            h: Double,
            tol: Double
        ): Boolean {
            // An empty list counts as within bounds.
            if (targets.isEmpty())
                return true
            for (col in targets) {
                if (!(col.a >= -tol && col.a + col.c <= h + tol))
                    return false
            }
            return true
        }

        @JvmStatic
        fun readClassMetadata(klass: Class<*>): gu.b_2? {
            val builder = zu.e_2()
            builder.a = null
            builder.b = null
            builder.c = 0
            builder.d = null
            builder.e = null
            builder.f = null
            builder.g = null
            builder.h = null
            for (annotation in klass.getDeclaredAnnotations()) {
                val annotationClass = ux.a_2.B(ux.a_2.x(annotation))
                val classId = hu.c_2.a(annotationClass)
                val fqName = classId.a()
                val visitor: yu.o_2? = if (fqName == pu.v_2.a) {
                    va.n_2(10, builder)
                } else if (fqName == pu.v_2.q) {
                    xa.c_2(builder)
                } else if (!zu.e_2.i && builder.g == null) {
                    val kind = zu.e_2.j.get(classId) as kotlin.reflect.jvm.internal.impl.load.kotlin.header.KotlinClassHeader.Kind?
                    if (kind != null) {
                        builder.g = kind
                        yb.b_2(builder)
                    } else {
                        null
                    }
                } else {
                    null
                }
                if (visitor != null) {
                    AnnotationSupport.M(visitor, annotation, annotationClass)
                }
            }
            val defaultVersion = cv.f_2.g
            val header: fy.g_2? = run {
                // Without a kind or a version array there is no header.
                if (builder.g == null || builder.a == null) {
                    return@run null
                }
                // Bit 8 of builder.c is passed as the second version flag.
                val metadataVersion = cv.f_2(builder.a, (builder.c and 8) != 0)
                // For a version that fails the check against the default, d is moved to f and
                // cleared, so the header still carries it separately.
                if (!metadataVersion.b(defaultVersion)) {
                    builder.f = builder.d
                    builder.d = null
                } else {
                    val kind = builder.g
                    // For a version that passes the check, these three kinds need d, or no header
                    // is produced.
                    if ((kind == kotlin.reflect.jvm.internal.impl.load.kotlin.header.KotlinClassHeader.Kind.CLASS || kind == kotlin.reflect.jvm.internal.impl.load.kotlin.header.KotlinClassHeader.Kind.FILE_FACADE || kind == kotlin.reflect.jvm.internal.impl.load.kotlin.header.KotlinClassHeader.Kind.MULTIFILE_CLASS_PART)
                        && builder.d == null) {
                        return@run null
                    }
                }
                val strings = builder.h
                if (strings != null) {
                    ev.a_2.a(strings)
                }
                fy.g_2(builder.g, metadataVersion, builder.d, builder.f, builder.e, builder.b, builder.c)
            }
            if (header == null) {
                return null
            }
            return gu.b_2(klass, header)
        }

        @JvmStatic
        fun unmarshalParcelable(
            byteArray: ByteArray,
            creator: Parcelable.Creator<*>
        ): sd.c_2 {
            var parcelable: sd.c_2
            rd.x_2.g(creator)
            val marshallParcel: Parcel = Parcel.obtain()
            // unmarshall leaves the read position at the end, so it must be reset to 0 before
            // createFromParcel reads anything.
            marshallParcel.unmarshall(byteArray, 0, byteArray.size)
            marshallParcel.setDataPosition(0)
            parcelable = creator.createFromParcel(marshallParcel) as sd.c_2
            marshallParcel.recycle()
            return parcelable
        }

        @JvmStatic
        fun findMatchingItem(value: String, items: List<i00.s>): i00.s? =
            items.firstOrNull { it.d.contains(value) }
    }
}
