/*
 * Shared default holder built once at class load: a MultiHolder whose value is a bridge with first
 * set to NetworkType.NONE and second set to an empty HashMap.
 */
package app.drm.network;

import app.holder.MultiHolder;
import app.holder.ReaderStoreBridge;
import app.network.NetworkType;

import java.util.HashMap;

public abstract class DefaultNetworkConfig {
   public static final MultiHolder INSTANCE;

   static {
      MultiHolder config = new MultiHolder(3, false);
      ReaderStoreBridge bridge = new ReaderStoreBridge();
      bridge.first = NetworkType.NONE;
      bridge.second = new HashMap<>();
      config.value = bridge;
      INSTANCE = config;
   }
}
