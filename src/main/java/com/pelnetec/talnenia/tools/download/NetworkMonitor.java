/*
 * Tracks whether the network is metered and reports each change of NetworkMeteredState to a
 * listener. Only the callback held in networkCallback can feed onStateChanged. Checking that
 * callback, updating connectionType and calling the listener all happen under lock, so listener
 * calls never overlap. close drops the callback, resets the state to UNKNOWN and unregisters the
 * callback from ConnectivityManager.
 */
package com.pelnetec.talnenia.tools.download;

import android.net.ConnectivityManager;

import java.io.Closeable;

import kotlin.Unit;

public final class NetworkMonitor implements Closeable {

   public final ConnectivityManager connectivityManager;
   public final kotlin.jvm.functions.Function1<NetworkMeteredState, Unit> listener;
   public volatile NetworkMeteredState connectionType;
   public volatile NetworkTypeMonitor networkCallback;
   /**
    * Guards networkCallback and connectionType together. Both fields are also volatile, so reads
    * outside the lock see the latest value.
    */
   public final Object lock = new Object();

   public NetworkMonitor(ConnectivityManager connectivityManager, kotlin.jvm.functions.Function1<NetworkMeteredState, Unit> listener) {
      this.connectivityManager = connectivityManager;
      this.listener = listener;
      this.connectionType = NetworkMeteredState.UNKNOWN;
   }

   @Override
   public final void close() {
      NetworkTypeMonitor networkTypeMonitor;
      // The state reset and the listener call happen under lock, but unregistering waits until
      // after the lock is released. A slow or throwing ConnectivityManager call therefore never
      // holds the lock.
      synchronized (this.lock) {
         networkTypeMonitor = this.networkCallback;
         this.networkCallback = null;
         if (networkTypeMonitor != null) {
            // A released callback takes no more states, even one seeded after registration.
            synchronized (networkTypeMonitor) {
               networkTypeMonitor.setReleased(true);
            }
         }
         NetworkMeteredState networkMeteredState = NetworkMeteredState.UNKNOWN;
         NetworkMeteredState oldValue = this.connectionType;
         this.connectionType = networkMeteredState;
         // Closing a monitor that is already UNKNOWN notifies nobody; from any other state the
         // listener gets exactly one UNKNOWN.
         if (oldValue != networkMeteredState) {
            this.listener.invoke(networkMeteredState);
         }
      }
      if (networkTypeMonitor != null) {
         // An unregister failure is passed to ErrorReporter2 and swallowed, so close itself does
         // not throw.
         try {
            this.connectivityManager.unregisterNetworkCallback(networkTypeMonitor);
            Unit unit = Unit.INSTANCE;
         } catch (Throwable error) {
            app.tts4.ErrorReporter2.reportError(error);
         }
      }
   }

   /**
    * A state from [callback]; states of a callback that was replaced or released are dropped, and
    * the listener fires only on a real change.
    */
   public final void onStateChanged(NetworkTypeMonitor callback, NetworkMeteredState state) {
      synchronized (this.lock) {
         if (this.networkCallback != callback || this.connectionType == state) {
            return;
         }
         this.connectionType = state;
         this.listener.invoke(state);
      }
   }
}
