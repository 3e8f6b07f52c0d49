/*
 * Defines RecordFactoryG, whose constructor kind decides which typed configuration value get()
 * returns; it also supplies a sorted concurrent map, wall-clock time and a log bridge that
 * forwards to the LogRegistry loggers. The companion holds one preset instance for each kind from
 * 17 to 27, plus the shared reportClient, which must be assigned before requestDeviceReport is
 * used. requestDeviceReport starts a DataReportRequest on a background TaskRunner thread. It then
 * polls the shared SpeechServiceHub.lastReportResult and copies its fields into a new
 * ReportResult. runWithPathLock runs a block while holding a per-path lock object kept in
 * DownloadTask.TASKS.
 */
package app.reporting

import androidx.appcompat.widget.n3_2
import app.callbacks.DispatchLambda
import app.configcache.ConfigFlags
import app.configcache.FlagSupplier
import app.core.Component
import app.database.LogRegistry
import app.database.NamedNode
import app.devicereport.ReportResult
import app.factory.InstanceFactory
import app.files.PathUtils
import app.logging.LogMappings
import app.speech.SpeechServiceHub
import app.tasks2.TaskRunner
import app.time.TimeSource
import app.util8.BaseValue
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest
import com.google.android.gms.internal.measurement.d8_2
import com.google.android.gms.internal.measurement.e8_2
import com.google.android.gms.internal.measurement.f7_2
import com.google.android.gms.internal.measurement.f8_2
import com.google.android.gms.internal.measurement.h7_2
import com.google.android.gms.internal.measurement.p8_2
import com.google.android.gms.internal.measurement.r8_2
import com.google.android.gms.internal.measurement.s8
import com.google.android.gms.internal.measurement.t9_2
import com.google.android.gms.internal.measurement.u8_2
import com.google.android.gms.internal.measurement.u9_2
import com.google.android.gms.internal.measurement.v8_2
import com.google.android.gms.internal.measurement.v9_2
import com.google.android.gms.internal.measurement.w8_2
import com.google.android.gms.internal.measurement.x8_2
import com.stripe.android.paymentsheet.navigation.a_2
import com.stripe.android.ui.core.elements.m
import com.pelnetec.talnenia.tools.download.DownloadTask
import com.pelnetec.talnenia.tools.download.ResultCombiner
import com.pelnetec.talnenia.tools.download.RetryCounter
import io.github.zentelin.krdb.internal.interop.LogCallback
import java.io.File
import java.util.Arrays
import java.util.HashMap
import java.util.concurrent.ConcurrentSkipListMap

/**
 * Only get() reads kind; the other overrides behave the same for every instance.
 */
class RecordFactoryG(val kind: Int): InstanceFactory, TimeSource, Component, LogCallback, FlagSupplier {

    /**
     * The map has no comparator and so orders keys naturally, which means every key put into it
     * must be Comparable with the others or insertion throws ClassCastException.
     */
    override fun createMap(): Any {
        return ConcurrentSkipListMap<Any, Any>()
    }

    override fun currentTimeMillis(): Long {
        return System.currentTimeMillis()
    }

    override fun log(level: Short, categoryValue: String, message: String?) {
        // The category must already be registered in LogMappings.categories; an unknown one makes
        // the !! below throw NullPointerException before any logger is called.
        val nodeObj = LogMappings.categories[categoryValue]
        val node = nodeObj!!
        val tag0 = node as NamedNode
        val tag1 = io.github.zentelin.krdb.internal.interop.h_2.a(level)
        val tag2 = LogMappings.toLogLevel(tag1)
        val tag3 = message

        val args = arrayOfNulls<Any>(0)

        // Every logger in LogRegistry.loggers receives the same node, level and message with an
        // empty argument array.
        for (logger in LogRegistry.loggers) {
            logger.append(tag0, tag2, tag3, *Arrays.copyOf(args, args.size))
        }
    }

    override fun get(): Any? {
        // Each branch casts its value to the type its companion instance is named for. Kinds 17,
        // 25, 26 and the else branch give Boolean; 18, 19 and 24 narrow a Long to Int; 20 and 21
        // give Long; 22 gives Double; 23 gives a nullable String. A cast that does not match the
        // stored value throws ClassCastException.
        return when (kind) {
            17 -> {
                val flags = d8_2.b.a.a as e8_2
                f8_2.a.b() as Boolean
            }
            // toInt keeps only the low 32 bits, so a stored Long of 4294967297 comes back as 1.
            18 -> {
                val config0 = ConfigFlags.allFlags
                f7_2.b.get()
                (h7_2.q0.b() as Long).toInt()
            }
            19 -> {
                val config0 = ConfigFlags.allFlags
                f7_2.b.get()
                (h7_2.K.b() as Long).toInt()
            }
            20 -> {
                val config0 = ConfigFlags.allFlags
                f7_2.b.get()
                h7_2.E.b() as Long
            }
            21 -> {
                val config0 = ConfigFlags.allFlags
                f7_2.b.get()
                h7_2.m.b() as Long
            }
            22 -> {
                val config0 = ConfigFlags.allFlags
                p8_2.b.get()
                r8_2.c.b() as Double
            }
            23 -> {
                val config0 = ConfigFlags.allFlags
                f7_2.b.get()
                h7_2.Y.b() as String?
            }
            24 -> {
                val config0 = ConfigFlags.allFlags
                f7_2.b.get()
                (h7_2.w.b() as Long).toInt()
            }
            25 -> {
                val config0 = ConfigFlags.allFlags
                val flags = t9_2.b.a.a as u9_2
                v9_2.a.b() as Boolean
            }
            26 -> {
                val config0 = ConfigFlags.allFlags
                s8.b.get()
                u8_2.b.b() as Boolean
            }
            else -> {
                // Kind 27 (boolFlagFour) and any other kind not listed above end up here.
                val flags = v8_2.b.a.a as w8_2
                x8_2.a.b() as Boolean
            }
        }
    }

    /**
     * Blocks the caller for up to about 300 seconds, and Thread.sleep in the polling loop can
     * throw InterruptedException out of this method.
     */
    @Throws(InterruptedException::class)
    fun requestDeviceReport(info: n3_2): ReportResult? {
        val request = DataReportRequest()
        request.os = info.a as String?
        request.rpcVersion = info.g as String?

        request.bizType = "1"
        request.bizData = HashMap<String, String>()
        request.bizData.put("apdid", info.b as String?)
        request.bizData.put("apdidToken", info.c as String?)
        request.bizData.put("umidToken", info.d as String?)
        request.bizData.put("dynamicKey", info.e as String?)
        request.deviceData = info.f as MutableMap<String, String>?

        if (reportClient.dataReportService != null) {
            // Clearing the shared result first stops the loop below from accepting a result left
            // over from an earlier call.
            SpeechServiceHub.lastReportResult = null
            Thread(TaskRunner(reportClient, false, request, 3)).start()

            // Poll every 50 ms, for at most 300 s, until the report thread has stored a result
            var n = 6000 * 50
            while (true) {
                if (SpeechServiceHub.lastReportResult == null && n >= 0) {
                    Thread.sleep(50)
                    n -= 50
                } else {
                    break
                }
            }
        }

        // If dataReportService was null, no request was sent, and whatever result
        // SpeechServiceHub.lastReportResult already holds is read here; a timeout leaves it null.
        val lastResult = SpeechServiceHub.lastReportResult
        val result = ReportResult()
        result.success = false
        result.resultCode = ""
        result.apseDegrade = ""

        // A null shared result makes the method return null instead of a ReportResult.
        if (lastResult == null) return null

        result.success = lastResult.success
        result.resultCode = lastResult.resultCode
        if (lastResult.resultData != null) {
            result.apdid = lastResult.resultData.get("apdid")
            result.apdidToken = lastResult.resultData.get("apdidToken")
            result.dynamicKey = lastResult.resultData.get("dynamicKey")
            result.timeInterval = lastResult.resultData.get("timeInterval")
            result.webrtcUrl = lastResult.resultData.get("webrtcUrl")

            result.emptyField = ""

            // Only the first and third characters of drmSwitch are kept. For example, "1a0" gives
            // drmSwitchFirst "1" and drmSwitchThird "0", while "10" sets only drmSwitchFirst.
            val authApdidSwitch = lastResult.resultData.get("drmSwitch")
            if (BaseValue.isNotBlank(authApdidSwitch)) {
                if (authApdidSwitch.length > 0) {
                    result.drmSwitchFirst = authApdidSwitch[0] + ""
                }
                if (authApdidSwitch.length >= 3) {
                    result.drmSwitchThird = authApdidSwitch[2] + ""
                }
            }
            // apseDegrade stays an empty string when the key is absent; when the key is present it
            // takes the stored value, even if that value is null.
            if (lastResult.resultData.containsKey("apse_degrade")) {
                result.apseDegrade = lastResult.resultData.get("apse_degrade")
            }
        }
        return result
    }

    companion object {
        var instance : RecordFactoryG? = null
        /**
         * reportClient has no default value, so reading it before it is assigned throws
         * UninitializedPropertyAccessException.
         */
        lateinit var reportClient: SpeechServiceHub
        /**
         * There is one shared instance per kind from 17 to 27, and a value is read by calling
         * get() on the matching instance.
         */
        val boolFlagOne = RecordFactoryG(17)
        val intFlagOne = RecordFactoryG(18)
        val intFlagTwo = RecordFactoryG(19)
        val longFlagOne = RecordFactoryG(20)
        val longFlagTwo = RecordFactoryG(21)
        val doubleFlag = RecordFactoryG(22)
        val stringFlag = RecordFactoryG(23)
        val intFlagThree = RecordFactoryG(24)
        val boolFlagTwo = RecordFactoryG(25)
        val boolFlagThree = RecordFactoryG(26)
        val boolFlagFour = RecordFactoryG(27)

        // Runs the block while holding the lock registered for the normalized path, then releases it
        fun runWithPathLock(pathStr: String, block: a_2) {
            val tasks = DownloadTask.TASKS
            // The path is made absolute, against the working directory, before
            // PathUtils.normalize, so relative and absolute spellings of one file can yield the
            // same key string.
            val absFile = File(pathStr).absoluteFile
            val khFile = PathUtils.normalize(absFile)
            val normalized = khFile.path
            // This first compute must yield a RetryCounter for the key; a null result is rejected
            // with IllegalArgumentException before block runs.
            val lock = tasks.compute(
                normalized,
                ResultCombiner(2, m(18, 0))
            )
            if (lock == null) {
                throw IllegalArgumentException("Required value was null.")
            } else {
                val lockObj = lock as RetryCounter
                // The monitor is held only while block runs; both later compute calls happen after
                // it is released.
                try {
                    synchronized(lockObj) {
                        block.invoke()
                    }
                } catch (thrown: Throwable) {
                    // On failure the key is recomputed with ResultCombiner(1, ...) around the same
                    // lock object, and the original throwable is then rethrown unchanged.
                    tasks.compute(normalized, ResultCombiner(1, DispatchLambda(27, lockObj)))
                    throw thrown
                }
                // Normal completion recomputes with ResultCombiner(0, ...) instead, so success and
                // failure reach TASKS with different first arguments.
                tasks.compute(normalized, ResultCombiner(0, DispatchLambda(27, lockObj)))
            }
        }
    }
}
