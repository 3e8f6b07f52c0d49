/*
 * Singleton marker for the network case: NETWORK is the shared instance, any two NetworkState
 * objects compare equal, and all of them share one constant hash.
 */
package app.sync3;

import app.state.CommonUtils;

public final class NetworkState extends CommonUtils {
   public static final NetworkState NETWORK = new NetworkState();

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof NetworkState)) {
         return false;
      } else {
         return true;
      }
   }

   @Override
   public int hashCode() {
      // The constant hash matches the equals rule that every NetworkState is equal.
      return -2073241478;
   }

   @Override
   public String toString() {
      return "Network";
   }
}
