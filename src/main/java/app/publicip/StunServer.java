/*
 * A value object naming a STUN server host; equality and hashing depend only on the host, and the
 * port is fixed at 3478 in hashCode and toString.
 */
package app.publicip;

import app.text2.TextUtils2;

public final class StunServer {
    @org.jetbrains.annotations.NotNull()
    public final java.lang.String host;
    
    public StunServer(@org.jetbrains.annotations.NotNull()
    java.lang.String host) {
        this.host = host;
    }
    
    @Override
    public final boolean equals(@org.jetbrains.annotations.Nullable()
    java.lang.Object other) {
        if (this == other) {
            return true;
        }
        if (other instanceof StunServer) {
            StunServer server = (StunServer) other;
            // String.equals compares hosts case-sensitively, so hosts that differ only in letter
            // case are unequal.
            if (host.equals(server.host)) {
                return true;
            }
        }
        return false;
    }
    
    @Override
    public final int hashCode() {
        // Example: for host h the result is h.hashCode() * 31 + 3478, since Integer.hashCode
        // returns its argument.
        int hash = host.hashCode() * 31;
        return Integer.hashCode(3478) + hash;
    }
    
    @Override
    @org.jetbrains.annotations.NotNull()
    public final java.lang.String toString() {
        return TextUtils2.concat("StunServer(host=", host, ", port=3478)");
    }
}
