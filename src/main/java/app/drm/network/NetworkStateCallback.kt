/*
 * Receives Android connectivity callbacks and routes them by kind. Kind 0 pushes a fresh
 * ErrorReporter2 snapshot to a ReaderStoreBridge whenever a network becomes available or is lost.
 * Kind 1 reports network handles and capability changes to DrmRenewScheduler. Every kind 1 call
 * runs inside runCatching, so any failure there is dropped silently. Other kinds fall through to
 * the base class, except in onLost, where they do nothing.
 */
package app.drm.network

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import app.holder.ReaderStoreBridge
import com.pelnetec.talnenia.drm.DrmRenewScheduler
import com.pelnetec.talnenia.drm.ShelfRefreshBlock
import reporting.ErrorReporter2

/**
 * Kind 0 feeds a ReaderStoreBridge and kind 1 the DRM renew scheduler (kind 2, a WorkManager
 * NetworkMonitor feed, is in NetworkStateCallbackPending).
 * For kind 0, target must already hold a ReaderStoreBridge, or the cast fails.
 */
class NetworkStateCallback : ConnectivityManager.NetworkCallback {
    val kind: Int
    /**
     * Only the constructor sets this, and only for kind 1. For kind 0 it stays null until the
     * caller assigns it, and any callback before then fails on the cast.
     */
    var target: Any? = null

    constructor(kind: Int) : super() {
        this.kind = kind
        if (kind == 1) {
            target = DrmRenewScheduler
        }
    }

    override fun onAvailable(network: Network) {
        when (kind) {
            0 -> {
                super.onAvailable(network)
                (target as ReaderStoreBridge).onNetworkChanged(ErrorReporter2.snapshot())
            }

            1 -> {
                runCatching {
                    (target as DrmRenewScheduler).setDueTime(network.networkHandle)
                }
            }

            else -> super.onAvailable(network)
        }
    }

    override fun onCapabilitiesChanged(
        network: Network,
        networkCapabilities: NetworkCapabilities,
    ) {
        when (kind) {
            1 -> {
                // Reports the handle together with a flag for capability 16 on every capabilities
                // change.
                runCatching {
                    (target as DrmRenewScheduler).onConnectivityChanged(
                        network.networkHandle,
                        networkCapabilities.hasCapability(16),
                    )
                }
            }

            else -> super.onCapabilitiesChanged(network, networkCapabilities)
        }
    }

    override fun onLost(network: Network) {
        when (kind) {
            0 -> {
                super.onLost(network)
                (target as ReaderStoreBridge).onNetworkChanged(ErrorReporter2.snapshot())
            }

            1 -> {
                runCatching {
                    // If target is no longer the scheduler, this cast throws, and both the gate
                    // check and the dispatch below are skipped.
                    target as DrmRenewScheduler
                    val handle = network.networkHandle
                    val renewTarget = ShelfRefreshBlock
                    val gate = DrmRenewScheduler.renewGate
                    // Forget the remembered network only if it is the one that was lost.
                    synchronized(gate) {
                        val current = gate.target as Long?
                        if (current != null && current == handle) {
                            gate.target = null
                            gate.state = null
                            gate.holder = null
                        }
                    }
                    // Dispatch runs after every loss, whether or not the gate matched.
                    DrmRenewScheduler.dispatch(renewTarget)
                }
            }
        }
    }
}
