/*
 * Serves incoming Binder transactions for several callback interfaces, and the mode given at
 * construction chooses how onTransact decodes each call. In every mode, codes above 0x00FFFFFF go
 * first to Binder's own onTransact, and lower codes must carry the matching interface token. Modes
 * 0, 1 and 3 hand the raw parcels to subclass handlers. Mode 2 unpacks Bundles for an fg.g_2
 * subclass. Any other mode reads a Status plus one more parcelable per code for an ee.g_2
 * subclass, and checkParcelFullyRead confirms the parcel is exhausted.
 */
package app.rpc

import android.os.BadParcelableException
import android.os.Binder
import android.os.Bundle
import android.os.IBinder
import android.os.IInterface
import android.os.Parcel
import android.os.Parcelable
import android.os.RemoteException
import com.google.android.gms.common.api.Status

abstract class ServiceStub(val mode: Int) : Binder(), IInterface {
    /**
     * Only this constructor calls attachInterface, which records the descriptor that
     * interfaceDescriptor returns and enforceInterface compares against; with the primary
     * constructor alone the descriptor stays null.
     */
    constructor(descriptor: String?, mode: Int) : this(mode) {
        attachInterface(this, descriptor)
    }

    /**
     * Returns the stub itself, since it extends Binder.
     */
    final override fun asBinder(): IBinder {
        return this
    }

    /**
     * Subclass hooks: mode 1 calls handleResultCallback, mode 0 handleStatusCallback and mode 3
     * handleUnknownTransact, each receiving the parcels after the token check.
     */
    abstract fun handleResultCallback(code: Int, data: Parcel, reply: Parcel?): Boolean
    abstract fun handleStatusCallback(code: Int, data: Parcel, reply: Parcel?): Boolean
    /**
     * Default for mode 3: reports every code as unhandled by returning false.
     */
    open fun handleUnknownTransact(code: Int, data: Parcel, reply: Parcel?): Boolean {
        return false
    }

    @Throws(RemoteException::class)
    public final override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        // mode is fixed at construction, so one instance always decodes with the same scheme.
        when (mode) {
            0 -> {
                // Codes above 0x00FFFFFF lie beyond Binder.LAST_CALL_TRANSACTION, so Binder
                // answers system calls such as INTERFACE_TRANSACTION; if it declines one, the code
                // still reaches the handler below without a token check.
                if (code > 0x00FFFFFF) {
                    if (super.onTransact(code, data, reply, flags)) return true
                } else {
                    // User codes must start with the caller's interface token; on a mismatch
                    // enforceInterface throws SecurityException before the handler runs.
                    data.enforceInterface(interfaceDescriptor)
                }
                return handleStatusCallback(code, data, reply)
            }

            1 -> {
                if (code > 0x00FFFFFF) {
                    if (super.onTransact(code, data, reply, flags)) return true
                } else {
                    data.enforceInterface(interfaceDescriptor)
                }
                return handleResultCallback(code, data, reply)
            }

            3 -> {
                if (code > 0x00FFFFFF) {
                    if (super.onTransact(code, data, reply, flags)) return true

                } else {
                    data.enforceInterface(interfaceDescriptor)
                }

                return handleUnknownTransact(code, data, reply)
            }

            2 -> {
                if (code > 0x00FFFFFF) {
                    if (super.onTransact(code, data, reply, flags)) return true
                } else {
                    data.enforceInterface(interfaceDescriptor)
                }
                // Mode 2 requires this stub to be an fg.g_2; any other subclass fails here with
                // ClassCastException, after the token check.
                val callback = this as fg.g_2
                val task = callback.b
                val client = callback.c
                when (code) {
                    2 -> {
                        val creator: Parcelable.Creator<Bundle> = Bundle.CREATOR
                        // Codes 2 and 3 read one nullable Bundle through hg.r.a and forward it
                        // after the hg.r.b call on the same parcel.
                        val bundle = hg.r.a(data) as Bundle?
                        hg.r.b(data)
                        callback.t0(bundle)
                        return true
                    }

                    3 -> {
                        val creator: Parcelable.Creator<Bundle> = Bundle.CREATOR
                        val bundle = hg.r.a(data) as Bundle?
                        hg.r.b(data)
                        callback.Q(bundle)
                        return true
                    }

                    4 -> {
                        val creator: Parcelable.Creator<Bundle> = Bundle.CREATOR
                        val bundle = hg.r.a(data) as Bundle?
                        hg.r.b(data)
                        // Codes 4 and 5 read the Bundle but drop it and pass only task to
                        // client.e.c, so the two codes behave identically.
                        val resultCallbacks = client.e
                        resultCallbacks.c(task)
                        return true
                    }

                    5 -> {
                        val creator: Parcelable.Creator<Bundle> = Bundle.CREATOR
                        val bundle = hg.r.a(data) as Bundle?
                        hg.r.b(data)
                        val resultCallbacks = client.e
                        resultCallbacks.c(task)
                        return true
                    }

                    else -> return false
                }
            }

            else -> {
                // Any mode other than 0 to 3 lands here, negative values included; handled records
                // whether Binder consumed a high code.
                var handled = false
                if (code > 0x00FFFFFF) {
                    handled = super.onTransact(code, data, reply, flags)
                } else {
                    data.enforceInterface(interfaceDescriptor)
                }
                if (handled) return true
                // Requires this stub to be an ee.g_2, viewed as ee.a_2 for the callback calls.
                val callbacks: ee.a_2 = this as ee.g_2
                when (code) {
                    1 -> {
                        // Each code from 1 to 15 reads a nullable Status and then a second
                        // parcelable with its own CREATOR, in that order, and checks that the
                        // parcel is exhausted before acting; codes 1, 7, 9 and 10 forward both
                        // values to the callbacks.
                        val status = ke.a_2.a(data, Status.CREATOR) as Status?
                        val balanceResponse = ke.a_2.a(data, de.k_2.CREATOR) as de.k_2?
                        checkParcelFullyRead(data)
                        callbacks.R0(status, balanceResponse)
                        return true
                    }

                    2 -> {
                        val status = ke.a_2.a(data, Status.CREATOR) as Status?
                        val authErrorCode = ke.a_2.a(data, de.o_2.CREATOR) as de.o_2?
                        checkParcelFullyRead(data)
                        // Codes 2 to 6, 8 and 11 to 15 still read and check their payload, so a
                        // malformed parcel fails first with BadParcelableException, and only a
                        // well-formed one reaches this UnsupportedOperationException.
                        throw UnsupportedOperationException()
                    }

                    3 -> {
                        val status = ke.a_2.a(data, Status.CREATOR) as Status?
                        val availabilityStatus = ke.a_2.a(data, de.d_2.CREATOR) as de.d_2?
                        checkParcelFullyRead(data)
                        throw UnsupportedOperationException()
                    }

                    4 -> {
                        val status = ke.a_2.a(data, Status.CREATOR) as Status?
                        val queueRecordFactory = ke.a_2.a(data, de.l.CREATOR) as de.l?
                        checkParcelFullyRead(data)
                        throw UnsupportedOperationException()
                    }

                    5 -> {
                        val status = ke.a_2.a(data, Status.CREATOR) as Status?
                        val deCallback = ke.a_2.a(data, de.n_2.CREATOR) as de.n_2?
                        checkParcelFullyRead(data)
                        throw UnsupportedOperationException()
                    }

                    6 -> {
                        val status = ke.a_2.a(data, Status.CREATOR) as Status?
                        val byteArray = ke.a_2.a(data, de.f_2.CREATOR) as de.f_2?
                        checkParcelFullyRead(data)
                        throw UnsupportedOperationException()
                    }

                    7 -> {
                        val status = ke.a_2.a(data, Status.CREATOR) as Status?
                        val channelResult = ke.a_2.a(data, de.e_2.CREATOR) as de.e_2?
                        checkParcelFullyRead(data)
                        callbacks.q(status, channelResult)
                        return true
                    }

                    8 -> {
                        val status = ke.a_2.a(data, Status.CREATOR) as Status?
                        val byteString = ke.a_2.a(data, de.m.CREATOR) as de.m?
                        checkParcelFullyRead(data)
                        throw UnsupportedOperationException()
                    }

                    9 -> {
                        val status = ke.a_2.a(data, Status.CREATOR) as Status?
                        val arrayList = ke.a_2.a(data, de.b_2.CREATOR) as de.b_2?
                        checkParcelFullyRead(data)
                        callbacks.L0(status, arrayList)
                        return true
                    }

                    10 -> {
                        val status = ke.a_2.a(data, Status.CREATOR) as Status?
                        val errorSource = ke.a_2.a(data, de.p_2.CREATOR) as de.p_2?
                        checkParcelFullyRead(data)
                        callbacks.K(status, errorSource)
                        return true
                    }

                    11 -> {
                        val status = ke.a_2.a(data, Status.CREATOR) as Status?
                        val rewardResponse = ke.a_2.a(data, de.c_2.CREATOR) as de.c_2?
                        checkParcelFullyRead(data)
                        throw UnsupportedOperationException()
                    }

                    12 -> {
                        val status = ke.a_2.a(data, Status.CREATOR) as Status?
                        val verificationResult =
                            ke.a_2.a(data, de.j_2.CREATOR) as de.j_2?
                        checkParcelFullyRead(data)
                        throw UnsupportedOperationException()
                    }

                    13 -> {
                        val status = ke.a_2.a(data, Status.CREATOR) as Status?
                        val widgetArrangementEntity = ke.a_2.a(
                            data, de.i_2.CREATOR
                        ) as de.i_2?
                        checkParcelFullyRead(data)
                        throw UnsupportedOperationException()
                    }

                    14 -> {
                        val status = ke.a_2.a(data, Status.CREATOR) as Status?
                        val downloadListener = ke.a_2.a(data, de.h_2.CREATOR) as de.h_2?
                        checkParcelFullyRead(data)
                        throw UnsupportedOperationException()
                    }

                    15 -> {
                        val status = ke.a_2.a(data, Status.CREATOR) as Status?
                        val appliedVoice = ke.a_2.a(data, de.a_2.CREATOR) as de.a_2?
                        checkParcelFullyRead(data)
                        throw UnsupportedOperationException()
                    }

                    else -> return false
                }
            }
        }
    }

    companion object {
        /**
         * Rejects trailing bytes: dataAvail is size minus position, so a parcel with 8 unread
         * bytes after the last read value throws BadParcelableException saying "unread size: 8",
         * while an exactly consumed parcel returns normally.
         */
        @JvmStatic
        fun checkParcelFullyRead(data: Parcel) {
            val ignored = ke.a_2.a
            val dataAvail = data.dataAvail()
            if (dataAvail > 0) {
                throw BadParcelableException(
                    "Parcel data not fully consumed, unread size: $dataAvail"
                )
            }
        }
    }
}
