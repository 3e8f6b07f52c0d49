/*
 * A single callable object that, depending on its integer kind, does one of six unrelated jobs,
 * each reading its two captured objects and two captured longs in the roles that kind gives them.
 * The public invoke casts its argument to the type the kind expects and forwards it to a private
 * overload. The overloads draw path content, react to a web-view result or readiness flag, decide
 * from a crash count whether to allow something, load shelf records from a user database, or fill
 * a native database configuration with a schema built from table entries. Each kind must be paired
 * with matching captured types, or the casts throw ClassCastException.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.callbacks2

import app.analytics.AppServiceHolder
import app.constants.ValidityStatus
import app.draw.DrawConfig
import app.draw.DrawScope
import app.node.RenderScope
import app.render.PathData
import app.schema.IndexFilter
import app.schema.TableEntry
import app.shelf.entity.BookRecord
import app.sync3.ShelfRepository as UserRepository
import app.userdata.CursorRowMapper
import app.userdata.ShelfItemFactory2
import app.userdata.UserDataListQuery
import app.util.ListUtils
import app.util7.CharUtils
import com.stripe.android.view.a_2
import com.pelnetec.talnenia.tools.download.DownloadCallbacks
import com.pelnetec.talnenia.ui.reader.readium.ResultCallback
import com.pelnetec.talnenia.ui.reader.readium.VisualReadyReporter
import com.pelnetec.talnenia.ui.reader.readium.WebViewSnapshotController
import account.store.UserDbHelper
import io.github.zentelin.krdb.internal.interop.LongPointerWrapper
import io.github.zentelin.krdb.internal.interop.NativePointer
import io.github.zentelin.krdb.internal.interop.SchemaMode
import io.github.zentelin.krdb.internal.interop.b_2
import io.github.zentelin.krdb.internal.interop.f0_2
import io.github.zentelin.krdb.internal.interop.p0_2
import io.github.zentelin.krdb.internal.interop.realm_class_info_t
import io.github.zentelin.krdb.internal.interop.realm_property_info_t
import io.github.zentelin.krdb.internal.interop.realmcJNI
import io.github.zentelin.krdb.internal.interop.s
import io.github.zentelin.krdb.internal.interop.t_2
import io.github.zentelin.krdb.internal.interop.y_2
import java.lang.ref.WeakReference

/**
 * Function whose behaviour is chosen by [kind]; it works on two captured objects and two captured numbers.
 */
class DispatchFunction(
    @JvmField val primary: Any?,
    @JvmField val secondary: Any?,
    @JvmField val schemaVersion: Long,
    @JvmField val maxActiveVersions: Long,
    @JvmField val kind: Int,
) : (Any?) -> Any? {
    /**
     * Builds the instance used by the NativePointer overload (kind 5), with the download callbacks
     * as primary and the schema mode as secondary.
     */
    constructor(
        setup: DownloadCallbacks,
        mode: SchemaMode,
        schemaVersion: Long,
        density: CharUtils,
        maxActiveVersions: Long,
    ) : this(
        setup,
        mode,
        schemaVersion,
        maxActiveVersions,
        5,
    )

    /**
     * Same as the primary constructor with the arguments in another order: both longs come before
     * the secondary object.
     */
    constructor(
        primary: Any?,
        schemaVersion: Long,
        maxActiveVersions: Long,
        secondary: Any?,
        kind: Int,
    ) : this(
        primary,
        secondary,
        schemaVersion,
        maxActiveVersions,
        kind,
    )

    /**
     * The cast's static type picks the overload. Any kind outside 0..4 falls through to the
     * NativePointer overload. Overloads returning Unit yield Unit through this Any? result.
     */
    override fun invoke(receiver: Any?): Any? = when (kind) {
        0 -> this.invoke(
            receiver as RenderScope,
        )
        1 -> this.invoke(
            receiver as Boolean,
        )
        2 -> this.invoke(
            receiver as String?,
        )
        3 -> this.invoke(
            receiver as Int,
        )
        4 -> this.invoke(
            receiver as UserDbHelper?,
        )
        else -> this.invoke(
            receiver as NativePointer,
        )
    }

    /**
     * Kind 0: draws the scope's own content first and the captured path after it, passing both
     * longs to DrawScope.draw unchanged.
     */
    private operator fun invoke(
        receiver: RenderScope,
    ) {
        val data = (primary as PathData)
        val gesture = secondary as DrawConfig
        receiver.drawContent()
        DrawScope.draw(receiver, data, schemaVersion, maxActiveVersions, 0.0f, gesture, 104)
    }

    /**
     * Kind 2: a null result schedules another frame, using both longs, on the controller behind
     * the weak reference. Any non-null string reports true to the callback only when it is exactly
     * "true", so "TRUE" or "1" report false.
     */
    private operator fun invoke(
        loaded: String?,
    ) {
        val reference = primary as WeakReference<*>
        val resultCallback = (secondary as ResultCallback)
        if (loaded == null) {
            // get() returns null once the controller has been collected, and then nothing is
            // scheduled.
            val web = reference.get() as WebViewSnapshotController?
            web?.scheduleFrame(schemaVersion, maxActiveVersions)
        } else {
            resultCallback.invoke(loaded == "true")
        }
    }

    /**
     * Kind 1 mirrors kind 2 with the captured roles swapped: true reports readiness, and false
     * schedules another frame on the controller if it is still reachable.
     */
    private operator fun invoke(
        shouldStartSingleTap: Boolean,
    ) {
        val onReady = primary as VisualReadyReporter
        val reference = secondary as WeakReference<*>
        if (shouldStartSingleTap) {
            onReady.invoke()
        } else {
            (reference.get() as WebViewSnapshotController?)?.scheduleFrame(schemaVersion, maxActiveVersions)
        }
    }

    /**
     * Kind 3: returns false whenever the captured condition is false. Otherwise a count below
     * schemaVersion allows it; at or above that, it allows only when index is below 2 and the
     * count is still below maxActiveVersions. For example, with bounds 3 and 5, count 4 with index
     * 1 gives true, index 2 gives false, and count 2 gives true for any index.
     */
    private operator fun invoke(
        index: Int,
    ): Boolean {
        val condition = primary as a_2
        val holder = secondary as AppServiceHolder
        val isCrashed = condition.invoke() as Boolean
        return if (isCrashed) {
            // The provider is called only after the condition holds, and any Number it returns is
            // widened to Long before the comparisons.
            val crashCount = ((holder.valueProvider as Function0<*>).invoke() as Number).toLong()
            if (crashCount >= schemaVersion) {
                if (index >= 2) false
                else {
                    crashCount < maxActiveVersions
                }
            }
            else {
                true
            }
        }
        else {
            false
        }
    }

    /**
     * Kind 4: with a helper, it queries rows with Valid status, the captured string and both
     * longs, turns each row into a BookRecord and lets the helper resolve their resources. Without
     * a helper the list stays empty. In both cases the repository resolves resources on the list
     * before it is returned.
     */
    private operator fun invoke(
        native: UserDbHelper?,
    ): ArrayList<BookRecord> {
        val items = (primary as UserRepository)
        val highlights = (secondary as String)
        val list: ArrayList<BookRecord>
        if (native != null) {
            val dao = native.dao
            val status = ValidityStatus.Valid.value
            val factory = ShelfItemFactory2()
            val mapper = CursorRowMapper(factory, 25)
            // maxActiveVersions is passed before schemaVersion here, the reverse of the field
            // order.
            val records = UserDataListQuery(
                dao,
                status,
                highlights,
                maxActiveVersions,
                schemaVersion,
                mapper,
            ).executeAsList()
            // Sized to the row count, because exactly one record is added per row.
            list = ArrayList<BookRecord>(records.size)
            for (item0 in records) {
                // A null archive status stays null rather than becoming zero; a present value is
                // narrowed with toInt().
                val archiveStatus = item0.archiveStatus?.toInt()
                list.add(BookRecord.create(
                    item0.itemId,
                    item0.resourceId,
                    item0.resourceName,
                    item0.cover,
                    item0.status,
                    item0.syncKey,
                    item0.createTime,
                    item0.lastUpdateTime,
                    item0.uploadStatus,
                    item0.lastVisitTime,
                    item0.clientArchiveId,
                    item0.archiveId,
                    null,
                    archiveStatus,
                    item0.archiveName,
                    item0.progress,
                ))
            }
            // Runs before the repository's resolveResources below, so the repository always
            // receives records the helper has already handled.
            native.resolveAllResources(list)
        } else {
            list = ArrayList()
        }

        items.resolveResources(list)
        return list
    }

    /**
     * Kind 5 and any unknown kind: sets path, schema mode and schemaVersion on the config and
     * builds a native schema from each table entry's class info and filtered properties. It then
     * attaches that schema, sets maxActiveVersions, turns off automatic backlink handling and
     * in-memory mode, and returns the same pointer it received.
     */
    private operator fun invoke(
        pointer: NativePointer,
    ): NativePointer {
        val setup = (primary as DownloadCallbacks)
        val mode = (secondary as SchemaMode)
        // These casts throw ClassCastException if the callbacks hold a path that is not a String
        // or the pointer is not a LongPointerWrapper.
        val path = setup.path as String
        val nativePtr = pointer as LongPointerWrapper<*>
        val config = nativePtr.ptr
        // read only for the class initialisation it triggers
        p0_2.a
        realmcJNI.realm_config_set_path(config, path)
        realmcJNI.realm_config_set_schema_mode(nativePtr.ptr, mode.nativeValue)
        realmcJNI.realm_config_set_schema_version(nativePtr.ptr, schemaVersion)
        // Iteration follows the map's insertion order, and that order fixes each class's index in
        // the native arrays.
        val tables = (setup.tables as LinkedHashMap<*, *>).values
        val specWithProps = ArrayList<Pair<*, *>>(tables.size)
        for (entry0 in tables) {
            val a = (entry0 as TableEntry).schema()
            val p1 = a.classInfo
            // Only properties kept by IndexFilter(0) go on; that filtered list sets both the
            // property array size and the counts written below.
            val p2 = ListUtils.filterByIndex(a.properties, IndexFilter(0))
            specWithProps.add(Pair(p1, p2))
        }
        val numberOfClasses = specWithProps.size
        p0_2.a
        val newClassArray = realmcJNI.new_classArray(numberOfClasses)
        // A zero handle from the allocator becomes a null wrapper rather than a wrapper around
        // address 0.
        val classes = if (newClassArray == 0L) null else realm_class_info_t(newClassArray, false)
        val newPropertyArrayArray = realmcJNI.new_propertyArrayArray(numberOfClasses)
        val properties: f0_2?
        if (newPropertyArrayArray == 0L) {
            properties = null
        } else {
            properties = f0_2()
            properties.a = newPropertyArrayArray
        }
        // length is the class index: the class info and its own property array are both stored at
        // this index in their outer arrays.
        specWithProps.forEachIndexed { length, spec ->
            val classSpec = spec.first as b_2
            val propSpecs = spec.second as List<*>

            // computed properties are reported apart from the persisted ones
            val computedCount = propSpecs.count { (it as s).m_2 }
            val classInfo = realm_class_info_t()
            realmcJNI.realm_class_info_t_name_set(classInfo.a, classInfo, classSpec.a)
            realmcJNI.realm_class_info_t_primary_key_set(classInfo.a, classInfo, classSpec.b)
            // The persisted count is the total minus the computed ones. For example, 7 properties
            // with 2 computed store 5 and 2, and the cleanup loop adds them back to 7 to free
            // every entry.
            realmcJNI.realm_class_info_t_num_properties_set(
                classInfo.a,
                classInfo,
                (propSpecs.size - computedCount).toLong(),
            )
            realmcJNI.realm_class_info_t_num_computed_properties_set(classInfo.a, classInfo, computedCount.toLong())
            realmcJNI.realm_class_info_t_key_set(classInfo.a, classInfo, y_2.c())
            realmcJNI.realm_class_info_t_flags_set(classInfo.a, classInfo, classSpec.f)
            // Sized to all properties, computed ones included, kept in their filtered order.
            val newPropertyArray = realmcJNI.new_propertyArray(propSpecs.size)
            val propInfos = if (newPropertyArray == 0L) null else realm_property_info_t(newPropertyArray, false)
            propSpecs.forEachIndexed { index, element ->
                val propSpec = element as s
                val propertyInfo = realm_property_info_t(realmcJNI.new_realm_property_info_t(), true)
                realmcJNI.realm_property_info_t_name_set(propertyInfo.a, propertyInfo, propSpec.a)
                realmcJNI.realm_property_info_t_public_name_set(propertyInfo.a, propertyInfo, propSpec.b)
                realmcJNI.realm_property_info_t_type_set(propertyInfo.a, propertyInfo, propSpec.c.nativeValue)
                realmcJNI.realm_property_info_t_collection_type_set(
                    propertyInfo.a,
                    propertyInfo,
                    propSpec.d.nativeValue,
                )
                realmcJNI.realm_property_info_t_link_target_set(propertyInfo.a, propertyInfo, propSpec.e)
                realmcJNI.realm_property_info_t_link_origin_property_name_set(
                    propertyInfo.a,
                    propertyInfo,
                    propSpec.f,
                )
                realmcJNI.realm_property_info_t_key_set(propertyInfo.a, propertyInfo, (y_2.b.value as t_2).a)
                realmcJNI.realm_property_info_t_flags_set(propertyInfo.a, propertyInfo, propSpec.h_3)
                // Stores the property at slot index of this class's array.
                realmcJNI.propertyArray_setitem(
                    realm_property_info_t.b(propInfos),
                    propInfos,
                    index,
                    propertyInfo.a,
                    propertyInfo,
                )
            }

            realmcJNI.classArray_setitem(realm_class_info_t.b(classes), classes, length, classInfo.a, classInfo)

            realmcJNI.propertyArrayArray_setitem(
                properties?.a ?: 0L,
                length,
                realm_property_info_t.b(propInfos),
                propInfos,
            )
        }

        // The finally block runs the cleanup whether realm_schema_new returns or throws.
        val schema = try {
            LongPointerWrapper<Nothing>(
                realmcJNI.realm_schema_new(
                    realm_class_info_t.b(classes),
                    classes,
                    numberOfClasses.toLong(),
                    properties?.a ?: 0L,
                ),
            )
        } finally {
            // the native schema keeps its own copy, so the temporary class and property arrays are freed
            for (length in 0 until numberOfClasses) {
                val classInfo = realm_class_info_t(
                    realmcJNI.classArray_getitem(realm_class_info_t.b(classes), classes, length),
                    true,
                )
                val propertyArray = realmcJNI.propertyArrayArray_getitem(properties?.a ?: 0L, length)
                val propInfos = if (propertyArray == 0L) null else realm_property_info_t(propertyArray, false)
                // The counts are read back from the native class info rather than from propSpecs,
                // so each class frees exactly the number of entries that was stored for it.
                val numProperties = realmcJNI.realm_class_info_t_num_properties_get(classInfo.a, classInfo)
                val propertyCount =
                    realmcJNI.realm_class_info_t_num_computed_properties_get(classInfo.a, classInfo) + numProperties
                for (index in 0L until propertyCount) {
                    val propertyInfo = realm_property_info_t(
                        realmcJNI.propertyArray_getitem(realm_property_info_t.b(propInfos), propInfos, index.toInt()),
                        true,
                    )
                    realmcJNI.realm_property_info_t_cleanup(propertyInfo.a, propertyInfo)
                    propertyInfo.a()
                }
                realmcJNI.delete_propertyArray(realm_property_info_t.b(propInfos), propInfos)
                realmcJNI.realm_class_info_t_cleanup(classInfo.a, classInfo)
                classInfo.a()
            }
            realmcJNI.delete_propertyArrayArray(properties?.a ?: 0L)
            realmcJNI.delete_classArray(realm_class_info_t.b(classes), classes)
        }
        // By this point the temporary arrays are already freed, and only the schema handle is
        // passed on.
        realmcJNI.realm_config_set_schema(nativePtr.ptr, schema.ptr)
        realmcJNI.realm_config_set_max_number_of_active_versions(nativePtr.ptr, maxActiveVersions)
        realmcJNI.realm_config_set_automatic_backlink_handling(nativePtr.ptr, false)
        realmcJNI.realm_config_set_in_memory(nativePtr.ptr, false)
        return pointer
    }
}
