/*
 * Immutable triple that pairs a class with a ConnectionMode and a reflective Method, all fixed at
 * construction.
 */
package app.drm.network;

import app.network.ConnectionMode;

import java.lang.reflect.Method;

public final class NetworkBinding {
   public final ConnectionMode config;
   public final Method method;
   public final Class type;

   public NetworkBinding(Class type, ConnectionMode config, Method method) {
      this.type = type;
      this.config = config;
      this.method = method;
   }
}
