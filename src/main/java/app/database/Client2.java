/*
 * Names the Client node under Sync and, when initialized, loads its children Session, Changeset,
 * Network2 and Reset. Its qualifiedName is built with Sync.INSTANCE as parent.
 */
package app.database;

import naming.QualifiedNames;

public final class Client2 implements NamedNode {
    public static final Client2 INSTANCE = new Client2();
    public final QualifiedName qualifiedName = QualifiedNames.create("Client", Sync.INSTANCE);

    // Loads the child categories.
    static {
        // Each TYPE_CODE is assigned in a static block, so the value is not inlined and each read
        // forces that child class to initialize.
        int sessionCode = Session.TYPE_CODE;
        int changesetCode = Changeset.TYPE_CODE;
        int networkCode = Network2.TYPE_CODE;
        int resetCode = Reset.TYPE_CODE;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Client2)) {
            return false;
        }
        return true;
    }

    @Override // app.database.NamedNode
    public String getName() {
        return this.qualifiedName.name;
    }

    public int hashCode() {
        return 1212750829;
    }

    public String toString() {
        return this.qualifiedName.toString();
    }
}
