/*
 * Holds static helpers that test whether a class can be loaded, reporting failures through an
 * optional Sentry ILogger, and check for the main thread. Instances build a ProxyAddress from
 * values held on Client and label themselves by kind in toString.
 */
package app.epub

import android.os.Looper
import io.sentry.SentryOptions as m5_2
import io.sentry.ILogger as p0_2
import io.sentry.SentryLevel as s4_2
import network.ProxyAddress
import p67.fox.Client

class FlagHelper(@JvmField val kind: Int) {
    companion object {
        @JvmStatic
        fun applyFlagBit(i: Int): Int {
            // Sets 0x40 whenever the 2 bit is set and leaves the other bits unchanged: 2 becomes
            // 66, while 1 stays 1.
            return if ((i and 2) != 0) i or 0x40 else i
        }

        @JvmStatic
        inline fun hasClass(p: p0_2?, s: String): Boolean = loadClass(p, s) != null

        @JvmStatic
        fun loadClass(p: p0_2?, s: String): Class<*>? = try {
            Class.forName(s)
        } catch (e: ClassNotFoundException) {
            p?.log(s4_2.INFO, "Class not available: $s")
            null
        } catch (cause: UnsatisfiedLinkError) {
            p?.log(s4_2.ERROR, "Failed to load (UnsatisfiedLinkError) $s", cause)
            null
        } catch (cause: Throwable) {
            p?.log(s4_2.ERROR, "Failed to initialize $s", cause)
            null
        }

        @JvmStatic
        fun hasClassWithLogger(options: m5_2?, s: String): Boolean {
            return hasClass(options?.logger, s)
        }

        @JvmStatic
        fun isOnMainThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()
    }

    fun readConfig(): ProxyAddress? {
        if (Client.c()) {
            // Each value is read while holding the Client class lock. A null host becomes an empty
            // string, and the port is converted with Number.toInt.
            val host: String = synchronized(Client::class.java) { Client.d } ?: ""
            val port: Number = synchronized(Client::class.java) { Client.e }
            return ProxyAddress(host, port.toInt())
        }
        return null
    }

    override fun toString(): String {
        return when (kind) {
            28 -> "CompositionErrorContext"
            else -> super.toString()
        }
    }
}
