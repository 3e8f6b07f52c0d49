package app.typekey;

import java.lang.reflect.Type;
import java.util.Objects;
import nk.d_2;

public final class TypeKey {
    public final Type type;
    public final Class rawType;
    public final int hash;

    /**
     * A null type throws before d_2.a runs; hash caches the stored type's hashCode, not the
     * argument's.
     */
    public TypeKey(Type type) {
        Objects.requireNonNull(type);
        this.type = d_2.a(type);
        rawType = d_2.h(this.type);
        hash = this.type.hashCode();
    }

    @Override
    public final boolean equals(Object obj) {
        // Null and non-TypeKey objects always compare unequal.
        return obj instanceof TypeKey
                && d_2.e(type, ((TypeKey) obj).type);
    }

    @Override
    public final int hashCode() {
        return hash;
    }

    @Override
    public final String toString() {
        return d_2.k(type);
    }
}
