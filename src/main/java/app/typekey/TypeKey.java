/*
 * Wraps a reflective Type in a hashable key. The type is canonicalized with Gson's $Gson$Types
 * when the key is built, so equals and hashCode both work on one canonical form. A null type fails
 * at once in requireNonNull.
 */
package app.typekey;

import java.lang.reflect.Type;
import java.util.Objects;
import com.google.gson.internal.$Gson$Types;

public final class TypeKey {
    public final Type type;
    public final Class rawType;
    public final int hash;

    public TypeKey(Type type) {
        Objects.requireNonNull(type);
        this.type = $Gson$Types.canonicalize(type);
        rawType = $Gson$Types.getRawType(this.type);
        // The hash is computed once from the canonical type, and hashCode returns it without
        // recomputing.
        hash = this.type.hashCode();
    }

    @Override
    public final boolean equals(Object obj) {
        return obj instanceof TypeKey
                && $Gson$Types.equals(type, ((TypeKey) obj).type);
    }

    @Override
    public final int hashCode() {
        return hash;
    }

    @Override
    public final String toString() {
        return $Gson$Types.typeToString(type);
    }
}
