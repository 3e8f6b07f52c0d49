/*
 * Initializing Hub reads Realm.INSTANCE, which initializes Realm and the nodes it loads.
 */
package app.database;

public final class Hub {
    public static final Hub INSTANCE = new Hub();
    public static final Realm REALM = Realm.INSTANCE;
}
