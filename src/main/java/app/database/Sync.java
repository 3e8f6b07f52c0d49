/*
 * Names the Sync node under Realm and loads its children Client2 and Server when initialized.
 */
package app.database;

import naming.QualifiedNames;

public final class Sync implements NamedNode {
    public static final Sync INSTANCE = new Sync();
    public final QualifiedName qualifiedName = QualifiedNames.create("Sync", Realm.INSTANCE);

    // Loads the child categories.
    static {
        // INSTANCE is set above before this block runs. So when Sync initializes first, Client2
        // and Server, which pass Sync.INSTANCE as parent, find it assigned.
        Client2 client = Client2.INSTANCE;
        int serverCode = Server.TYPE_CODE;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Sync)) {
            return false;
        }
        return true;
    }

    @Override // app.database.NamedNode
    public String getName() {
        return this.qualifiedName.name;
    }

    public int hashCode() {
        return 1889644701;
    }

    public String toString() {
        return this.qualifiedName.toString();
    }
}
