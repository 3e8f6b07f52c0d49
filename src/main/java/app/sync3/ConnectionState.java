/*
 * Mutable record of one connection: the connection is fixed, while attempts starts at zero and
 * closed at false.
 */
package app.sync3;

import tw.h0_2;

public final class ConnectionState {
   public final h0_2 connection;
   public int attempts = 0;
   public boolean closed = false;

   public ConnectionState(h0_2 connection) {
      this.connection = connection;
   }
}
