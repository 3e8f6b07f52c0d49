/*
 * Names the Storage node under Realm. On initialization it loads its children Transaction, Query,
 * ObjectType and Notification2, each named with Storage.INSTANCE as parent.
 */
package app.database;

import naming.QualifiedNames;

public final class Storage implements NamedNode {
    public static final Storage INSTANCE = new Storage();
    public final QualifiedName qualifiedName = QualifiedNames.create("Storage", Realm.INSTANCE);

    // Loads the child categories.
    static {
        // These TYPE_CODE fields are set in static blocks rather than as constants, so reading
        // them is what makes each child class initialize.
        int transactionCode = Transaction.TYPE_CODE;
        int queryCode = Query.TYPE_CODE;
        int objectCode = ObjectType.TYPE_CODE;
        int notificationCode = Notification2.TYPE_CODE;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Storage)) {
            return false;
        }
        return true;
    }

    @Override // app.database.NamedNode
    public String getName() {
        return this.qualifiedName.name;
    }

    public int hashCode() {
        return -1259634351;
    }

    public String toString() {
        return this.qualifiedName.toString();
    }
}
