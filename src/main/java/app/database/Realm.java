/*
 * Root of the name tree: its qualifiedName is created with a null parent. Initializing Realm loads
 * the top-level children Storage, Sync, App and SDK.
 */
package app.database;

import naming.QualifiedNames;

public final class Realm implements NamedNode {
    public static final Realm INSTANCE = new Realm();
    public final QualifiedName qualifiedName = QualifiedNames.create("Realm", null);

    // Loads the child categories.
    static {
        // INSTANCE is assigned above, before this block runs. So when Realm initializes first,
        // children that pass Realm.INSTANCE as parent find it already set.
        Storage storage = Storage.INSTANCE;
        Sync sync = Sync.INSTANCE;
        int appCode = App.TYPE_CODE;
        SDK sdk = SDK.INSTANCE;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Realm)) {
            return false;
        }
        return true;
    }

    @Override // app.database.NamedNode
    public String getName() {
        return this.qualifiedName.name;
    }

    public int hashCode() {
        return -977115331;
    }

    public String toString() {
        return this.qualifiedName.toString();
    }
}
