/*
 * Shared interface of the named nodes; ROOT is Hub, whose initialization loads Realm.
 */
package app.database;

public interface NamedNode {
    public static final Hub ROOT = Hub.INSTANCE;

    String getName();
}
