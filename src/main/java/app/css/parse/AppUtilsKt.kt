@file:JvmName("AppUtilsKt")
@file:JvmMultifileClass

package app.css.parse

import android.database.Cursor
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import app.util8.BaseValue
import app.bridge.CallbackAdapter
import app.config2.CollectedItems
import app.config2.CurrentVersionConfig
import app.config2.LegacyVersionConfig
import classmeta.SyntheticVersionConfig
import classmeta.VersionInfo
import classmeta.WidgetVersionEntity
import com.bumptech.glide.d_2
import com.google.android.gms.internal.measurement.l4_2
import com.stripe.android.link.ui.inline.w_2
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.base.APP
import com.pelnetec.talnenia.base.SplashActivity
import compat.ConflictOwner
import convert.ClassConverter
import tts.TtsSingleton
import db.DbConnection
import dialog.DialogConstants
import app.util7.ResourceIdUtils
import display.DisplayDensity
import engine.EngineVoice
import errors.IntegrityErrorCode
import errors.IntegrityErrorResult
import exceptions.RecordFactoryC
import integrity.IntegrityException
import io.sentry.android.core.AppLog
import io.sentry.config.ValueBase
import java.io.Reader
import java.io.StringWriter
import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException
import java.security.MessageDigest
import java.util.ArrayList
import java.util.TreeMap
import kotlin.Metadata
import model.ModelClass
import app.prefs.PreferenceEditor
import schema.ForeignKeyColumn
import schema.IndexInfo
import serialization.FieldIndexException
import tts2.TtsSettings
import app.tts2.TtsChapterItem
import app.tts2.TtsUiCoordinator
import version.MetadataVersion

/**
 * Returns null for blank input and for any exception from the digest. Otherwise it returns 40
 * lowercase hex characters.
 */
fun sha1Hex(input: String?): String? {
    return try {
        // The blank check comes first, so the non-null assertion below cannot fail on a null
        // input.
        if (BaseValue.isBlank(input)) return null

        val digest = MessageDigest.getInstance("SHA-1")
        digest.update(input!!.toByteArray(Charsets.UTF_8))
        // SHA-1 输出 160 位 = 20 字节
        val bytes = digest.digest()

        // 转成 40 位十六进制字符串（每字节 2 个十六进制字符）
        buildString {
            for (b in bytes) {
                // The %02x format pads each byte to two digits and prints negative bytes unsigned.
                // For example, byte -1 gives "ff" and byte 10 gives "0a".
                append(String.format("%02x", b))
            }
        }
    } catch (e: Exception) {
        null
    }
}

// 按 next 函数生成序列，再展开每个元素的条目
fun ModelClass.collectItems(): List<Any?> =
    generateSequence(this, EngineVoice.next).flatMap(EngineVoice.items).toList()

/**
 * Validates a half-open range against a collection size. The bounds check runs before the ordering
 * check. For example, (-1, 0, 3) and (0, 4, 3) throw IndexOutOfBoundsException, while (3, 2, 4)
 * throws IllegalArgumentException. An empty range such as (2, 2, 4) passes.
 */
fun checkStartEndIndex(startIndex: Int, endIndex: Int, size: Int): Unit {
    if (startIndex < 0 || endIndex > size) {
        throw IndexOutOfBoundsException(
            "startIndex: $startIndex, endIndex: $endIndex, size: $size"
        )
    }
    if (startIndex > endIndex) {
        throw IllegalArgumentException("startIndex: $startIndex > endIndex: $endIndex")
    }
}

/** 关闭并清除更新弹窗 */
fun dismissUpdateDialog() {
    try {
        // A dismiss failure is only printed, so the reference below is still cleared.
        // updateDialogShown is not reset here.
        ForceUpdateHandler.updateDialog?.dismiss()
    } catch (e: Exception) {
        e.printStackTrace()
    }
    ForceUpdateHandler.updateDialog = null
}

/**
 * 处理服务端下发的Force Upgrade
 * @param activity 当前Activity
 * @param forceFlag 是否为强制更新
 */
fun checkForceUpgrade(activity: FragmentActivity, forceFlag: Boolean) {
    // Resets the handled flag on every call, so showUpdateDialog goes past its outer guard on this
    // and later calls.
    ForceUpdateHandler.forceUpgradeHandled = false
    if (forceFlag) {
        // 服务端明确要求Force Upgrade，记录后直接弹出
        val preferences = PreferenceEditor.getInstance()
        preferences.editor.putBoolean("ForceUpgrade", true)
        // The preference must be saved before showUpdateDialog runs, because its forced path reads
        // this flag and returns when the flag is false.
        preferences.save()
        // Avoids showing a dialog on an activity that is finishing or already destroyed.
        if (!activity.isFinishing && !activity.isDestroyed) {
            showUpdateDialog(activity, true)
        }
    }
}

/**
 * 显示更新对话框
 */
fun showUpdateDialog(activity: FragmentActivity, force: Boolean) {
    // For a non-forced call, the update checker alone decides whether anything happens. A forced
    // call skips this query.
    if (!force && !ForceUpdateHandler.updateChecker.check().required) return

    // 检查是否在SplashActivity中，如果是则不显示弹窗
    if (activity is SplashActivity) {
        return
    }

    // When forceUpgradeHandled is true, the whole function does nothing.
    if (!ForceUpdateHandler.forceUpgradeHandled) {
        if (force) {
            // 强制更新时，只有本地存储了Force Upgrade状态才继续
            if (!PreferenceEditor.getInstance().preferences.getBoolean("ForceUpgrade", false)) {
                return
            }
            // 强制更新时，先停止TTS播放
            if (TtsSingleton.isInitialized) {
                // Playback and the saved TTS session are torn down before the forced dialog
                // appears.
                TtsSingleton.requireInstance().stop()
            }
            // 停止音频播放
            TtsUiCoordinator.stopPlayback()
            // 清除TTS状态
            TtsSettings(activity).clearActiveSessionSnapshot()
        } else if (ForceUpdateHandler.updateDialogShown) {
            // 已经显示过更新对话框，避免重复弹窗
            return
        }

        val oldDialog = ForceUpdateHandler.updateDialog
        // A new dialog is built only when none exists or the existing one is hidden, which
        // prevents stacking two dialogs.
        if (oldDialog == null || !oldDialog.isShowing) {
            val builder = d_2.createDefaultOptions(activity)
            builder.setTitle(R.string.version_update_tip_title)
            builder.setMessage(R.string.version_update_tip_msg)
            builder.width = ResourceIdUtils.dpToPx(325F)
            builder.setPositiveText(R.string.update_now)
            builder.positiveColor = ClassConverter.getColor(builder.context, R.color.text_color_blue_007AFF)
            builder.setNegativeColor(R.color.color_red_FF342A)
            // The dialog is neither cancelable nor closable by touching outside, so the user must
            // pick one of the two buttons.
            builder.cancelable = false
            builder.dismissOnTouchOutside = false
            // The forced dialog's negative button uses the close-app text, while the optional
            // dialog uses the later text.
            if (force) {
                builder.setNegativeText(R.string.clase_app)
            } else {
                builder.setNegativeText(R.string.later_action)
            }
            builder.onDialogClickListener = CallbackAdapter(3, w_2(activity, force))
            // The dialog built from the builder replaces the shared reference that
            // dismissUpdateDialog later clears.
            ForceUpdateHandler.updateDialog = DialogConstants(builder)
            if (ForceUpdateHandler.updateDialog?.isShowing == false) {
                ForceUpdateHandler.updateDialog!!.show()
                ForceUpdateHandler.updateDialogShown = true
            }
        }
    }
}
/**
 * Same contract as checkStartEndIndex with from/to naming. The when branches are tried in order,
 * so an out-of-range pair such as (5, 3, 4) is reported as IllegalArgumentException only because 3
 * <= 4 passes the first branch.
 */
fun checkFromToIndex(fromIndex: Int, toIndex: Int, size: Int) {
    when {
        fromIndex < 0 || toIndex > size -> throw IndexOutOfBoundsException(
            "fromIndex: $fromIndex, toIndex: $toIndex, size: $size"
        )
        fromIndex > toIndex -> throw IllegalArgumentException(
            "fromIndex: $fromIndex > toIndex: $toIndex"
        )
    }
}

fun createUnitSize(): DisplayDensity {
    // Both values are fixed at 1f.
    return DisplayDensity(1f, 1f)
}

/**
 * Version of {@link Handler#Handler(boolean)} that requests to run asynchronously if
 * possible.
 *
 * @param looper    the looper, must not be null
 * @return a new {@link Handler} instance bound to {@code looper} which delivers messages and
 *         runnables as soon as possible.
 */
fun createHandler(looper: Looper): Handler {
    // On API 28 and above the public factory exists, so no reflection is needed.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        return Handler.createAsync(looper)
    }
    try {
        val constructor: Constructor<Handler> =
            Handler::class.java.getDeclaredConstructor(
                Looper::class.java,
                Handler.Callback::class.java,
                Boolean::class.javaPrimitiveType
            )
        // Passes a null callback and true for the boolean, which requests the asynchronous
        // behaviour described above.
        return constructor.newInstance(looper, null, true)
    } catch (e: IllegalAccessException) {
        // Access, instantiation and lookup failures are only logged, and the function falls
        // through to the plain synchronous Handler at the end.
        AppLog.warn("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor", e)
    } catch (e: InstantiationException) {
        AppLog.warn("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor", e)
    } catch (e: NoSuchMethodException) {
        AppLog.warn("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor", e)
    } catch (e: InvocationTargetException) {
        // The constructor itself threw, so its cause is rethrown unwrapped. RuntimeException and
        // Error keep their type, and any checked cause is wrapped in RuntimeException.
        val cause: Throwable? = e.cause
        if (cause is RuntimeException) {
            throw (cause as RuntimeException)
        }
        if (cause is Error) {
            throw (cause as Error)
        }
        throw RuntimeException(cause)
    }
    // Reached only after a logged reflection failure, and returns a Handler without the
    // asynchronous request.
    return Handler(looper)
}

fun Throwable.toErrorResult(): IntegrityErrorResult {
    // Maps the exception's status code through codeMap. A code missing from the map becomes
    // UNKNOWN, and a null message gets a generic text.
    if (this is IntegrityException) {
        val errorCode = IntegrityErrorResult.codeMap[status.code] ?:
            IntegrityErrorCode.UNKNOWN

        return IntegrityErrorResult(
            code = errorCode,
            message = message ?: "Integrity error occurred",
            cause = this
        )
    }
    // Any other throwable is reported as UNKNOWN. The original throwable is kept as the cause in
    // both branches.
    return IntegrityErrorResult(
        code = IntegrityErrorCode.UNKNOWN,
        message = "An unknown error occurred",
        cause = this
    )
}

/**
 * Reads the system property io.ktor.utils.io.<property>. For example, property "x" set to "abc",
 * or left unset, yields default.
 */
fun getIntProperty(default: Int, property: String): Int =
    try {
        System.getProperty("io.ktor.utils.io.$property")?.let { name ->
            name.toIntOrNull()
        } ?: default
    } catch (cause: SecurityException) {
        // Environments that forbid property access also fall back to default instead of failing.
        default
    }

/** 判断手柄位置是否落在可见区域内（含边界） */
public fun ConflictOwner.isTouchInBounds(isActionDown: Boolean): Boolean {
    // Returns false when there is no text state or it has no layout coordinates.
    val nodeCoord = textState ?: return false
    val coordinates = nodeCoord.layoutCoordinates() ?: return false
    val alQuery = l4_2.H(coordinates)
    val bounds = handlePosition(isActionDown)
    // handlePosition packs two floats into one Long. The high 32 bits hold the x bits and the low
    // 32 bits hold the y bits.
    val x = Float.fromBits((bounds shr 32).toInt())
    // The comparisons are inclusive, so with left 0 and right 100, an x of exactly 100 still
    // counts as inside.
    if (alQuery.left <= x && x <= alQuery.right) {
        val y = Float.fromBits((bounds and 0xffffffffL).toInt())
        if (alQuery.top <= y && y <= alQuery.bottom) {
            return true
        }
    }
    return false
}

public fun DbConnection.indexInfo(
    name: String,
    isUnique: Boolean
): IndexInfo? = query("PRAGMA index_xinfo(`$name`)")
    .use { cursor ->
        val columnsIndex = cursor.getColumnIndex("seqno")
        val rootpageIndex = cursor.getColumnIndex("cid")
        val nameIndex = cursor.getColumnIndex("name")
        val descIndex = cursor.getColumnIndex("desc")

        if (columnsIndex == -1 || rootpageIndex == -1 || nameIndex == -1 || descIndex == -1) {
            return@use null
        }
        val columns = TreeMap<Int, String>()
        val orders = TreeMap<Int, String>()
        while (cursor.moveToNext()) {
            // A negative cid marks a column that is not a table column, so it contributes neither
            // a name nor an order.
            if (cursor.getInt(rootpageIndex) < 0) { // cid of -1 indicates expression
                continue
            }
            // Keying by seqno in a TreeMap orders columns by their position in the index, whatever
            // order the cursor returns rows in. Columns and orders therefore stay aligned by
            // index.
            val seqno = cursor.getInt(columnsIndex)
            columns[seqno] = cursor.getString(nameIndex)
            // 0 for ASC/1 for DESC
            orders[seqno] = if (cursor.getInt(descIndex) > 0) "DESC" else "ASC"
        }
        IndexInfo(
            unique = isUnique,
            name = name,
            columns = columns.values.toList(),
            orders = orders.values.toList()
        )
    }

/**
 * Reads every remaining row from the cursor's current position. The cursor is not closed here, so
 * the caller owns it.
 */
internal fun foreignKeys(cursor: Cursor): List<ForeignKeyColumn> {
    val idIndex = cursor.getColumnIndex("id")
    val seqIndex = cursor.getColumnIndex("seq")
    val fromIndex = cursor.getColumnIndex("from")
    val toIndex = cursor.getColumnIndex("to")

    val ret = buildList {
        while (cursor.moveToNext()) {
            add(
                ForeignKeyColumn(
                    id = cursor.getInt(idIndex),
                    seq = cursor.getInt(seqIndex),
                    from = cursor.getString(fromIndex),
                    to = cursor.getString(toIndex)
                )
            )
        }
    }

    // Returns the rows in ForeignKeyColumn's natural order, not in cursor order.
    return ret.sorted()
}

/** 按 kind 解析 Kotlin 元数据 */
internal fun readKotlinMetadata(metadata: Metadata): ValueBase {
    // An empty version array is rejected with IllegalArgumentException before any kind dispatch.
    require(metadata.metadataVersion.isNotEmpty()) {
        "Provided Metadata instance does not have metadataVersion in it and therefore is malformed and cannot be read."
    }
    // Bit value 8 of extraInt selects strict version handling.
    val version = MetadataVersion(metadata.metadataVersion, metadata.extraInt and 8 != 0)
    // Versions below 1.1.0 are rejected by the require below, which throws
    // IllegalArgumentException.
    val supported = version.isAtLeast(1, 1, 0)
    require(supported) {
        val requirement = if (supported) {
            "while maximum supported version is ${if (version.strict) MetadataVersion.MAX_STRICT else MetadataVersion.MAX}. To support newer versions, update the kotlin-metadata-jvm library."
        } else {
            "while minimum supported version is 1.1.0 (Kotlin 1.0)."
        }
        "Provided Metadata instance has version $version, $requirement"
    }

    return try {
        // Kinds 1 to 5 each map to their own config type, and any other kind yields an empty
        // SyntheticVersionConfig.
        when (metadata.kind) {
            1 -> LegacyVersionConfig(metadata)
            2 -> CurrentVersionConfig(metadata)
            3 -> SyntheticVersionConfig(metadata)
            4 -> {
                // For kind 4, the strings in data1 are copied into a CollectedItems result.
                val items: List<String> = metadata.data1.toList()
                VersionInfo(metadata.metadataVersion)
                metadata.extraInt
                val collected = CollectedItems()
                collected.items = items
                collected

            }
            5 -> WidgetVersionEntity(metadata)
            else -> {
                val null6Resolver = SyntheticVersionConfig()
                VersionInfo(metadata.metadataVersion)
                metadata.extraInt
                null6Resolver
            }
        }
    } catch (e: Throwable) {
        // IllegalArgumentException, VirtualMachineError and ThreadDeath propagate unchanged. Every
        // other failure is wrapped in RecordFactoryC with the original kept as the cause.
        throw if (e is IllegalArgumentException || e is VirtualMachineError || e is ThreadDeath) e else RecordFactoryC(
            "Exception occurred when reading Kotlin metadata",
            e
        )
    }
}

/**
 * Signed bytes below -64 are 0x80 through 0xBF, the 10xxxxxx continuation pattern. For example,
 * 0xA9 (-87) is true, while 0xC3 (-61) and ASCII bytes are false.
 */
internal fun isUtf8Continuation(byte: Byte): Boolean = byte < -64

/**
 * Reads in DEFAULT_BUFFER_SIZE chunks until read returns -1. An empty reader yields an empty
 * string, and the reader is left open.
 */
fun Reader.readAllText(): String {
    val buffer = StringWriter()
    val data = CharArray(DEFAULT_BUFFER_SIZE)
    var read = this.read(data)
    while (read >= 0) {
        buffer.write(data, 0, read)
        read = this.read(data)
    }

    return buffer.toString()
}

/**
 * Declared as Nothing, so it can be used where a value is expected, such as the else branch of a
 * when over field indexes.
 */
public fun throwUnknownFieldIndex(index: Int): Nothing = throw FieldIndexException("An unknown field for index $index")
