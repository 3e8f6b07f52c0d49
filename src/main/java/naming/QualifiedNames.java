package naming;

import app.database.NamedNode;
import app.database.QualifiedName;

/** Makes the dotted names of the database's log categories (a node's name under its parent). */
public final class QualifiedNames {
    private QualifiedNames() {
    }

    public static QualifiedName create(String name, NamedNode parent) {
        return new QualifiedName(name, parent);
    }
}
