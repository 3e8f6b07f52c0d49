/*
 * Names the Network node under Client2. Reading TYPE_CODE from Client2's static block runs this
 * static block, which builds one instance with Client2.INSTANCE as parent.
 */
package app.database;

import naming.QualifiedNames;

public final class Network2 implements NamedNode {
    public static final int TYPE_CODE;
    public final QualifiedName qualifiedName = QualifiedNames.create("Network", Client2.INSTANCE);

    static {
        TYPE_CODE = 0;
        new Network2();
    }

    /**
     * Equality is by type only: any two Network2 objects are equal, matching the constant
     * hashCode.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Network2)) {
            return false;
        }
        return true;
    }

    @Override // app.database.NamedNode
    public String getName() {
        return this.qualifiedName.name;
    }

    public int hashCode() {
        return 355249086;
    }

    public String toString() {
        return this.qualifiedName.toString();
    }
}
