/*
 * Names the Server node under Sync. Sync's static block reads TYPE_CODE, which runs this static
 * block and builds one instance with Sync.INSTANCE as parent.
 */
package app.database;

import naming.QualifiedNames;

public final class Server implements NamedNode {
    public static final int TYPE_CODE;
    public final QualifiedName qualifiedName = QualifiedNames.create("Server", Sync.INSTANCE);

    static {
        TYPE_CODE = 0;
        new Server();
    }

    /**
     * Any two Server objects are equal, consistent with the fixed hashCode.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Server)) {
            return false;
        }
        return true;
    }

    @Override // app.database.NamedNode
    public String getName() {
        return this.qualifiedName.name;
    }

    public int hashCode() {
        return -564361867;
    }

    public String toString() {
        return this.qualifiedName.toString();
    }
}
