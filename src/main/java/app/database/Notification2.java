/*
 * Names the Notification node under Storage. Storage's static block reads TYPE_CODE, which
 * triggers this static block to build one instance with Storage.INSTANCE as parent.
 */
package app.database;

import naming.QualifiedNames;

public final class Notification2 implements NamedNode {
    public static final int TYPE_CODE;
    public final QualifiedName qualifiedName = QualifiedNames.create("Notification", Storage.INSTANCE);

    static {
        TYPE_CODE = 0;
        new Notification2();
    }

    /**
     * Any two Notification2 instances are equal, which keeps equals consistent with the constant
     * hashCode.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Notification2)) {
            return false;
        }
        return true;
    }

    @Override // app.database.NamedNode
    public String getName() {
        return this.qualifiedName.name;
    }

    public int hashCode() {
        return -1827407283;
    }

    public String toString() {
        return this.qualifiedName.toString();
    }
}
