/*
 * Base class for property references. It decides whether to reach full reflection or stand in for
 * it. Values from compute feed into getReflected, equals and toString. A synthetic Java property
 * never goes past this object.
 */
package kotlin.jvm.internal;

import kotlin.jvm.KotlinReflectionNotSupportedError;
import kotlin.reflect.KCallable;
import kotlin.reflect.KProperty;

public abstract class PropertyReferenceBase extends CallableReference implements KProperty {
    // Set for synthetic Java properties (flag bit 2).
    public final boolean syntheticJavaProperty;

    public PropertyReferenceBase(Object receiver, Class owner, String name, String signature, int flags) {
        // Flag bit value 1 goes to the superclass flag and bit value 2 sets syntheticJavaProperty; flags 3 sets both.
        super(receiver, owner, name, signature, (flags & 1) == 1);
        this.syntheticJavaProperty = (flags & 2) == 2;
    }

    @Override
    public final KCallable compute() {
        // A synthetic property returns itself, so the reflection lookup in the superclass is
        // skipped.
        return this.syntheticJavaProperty ? this : super.compute();
    }

    @Override
    public final KProperty getReflected() {
        if (this.syntheticJavaProperty) {
            throw new UnsupportedOperationException("Kotlin reflection is not yet supported for synthetic Java properties. Please follow/upvote https://youtrack.jetbrains.com/issue/KT-55980");
        }
        // When compute returns this object, no reflected property could be built, so the call
        // fails instead of returning itself.
        KCallable compute = compute();
        if (compute == this) {
            throw new KotlinReflectionNotSupportedError();
        }
        return (KProperty) compute;
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (other instanceof PropertyReferenceBase) {
            PropertyReferenceBase that = (PropertyReferenceBase) other;
            // Two references are equal only when owner, name, signature and bound receiver all
            // match.
            return getOwner().equals(that.getOwner()) && getName().equals(that.getName()) && getSignature().equals(that.getSignature()) && Intrinsics.areEqual(getBoundReceiver(), that.getBoundReceiver());
        }
        if (other instanceof KProperty) {
            // For any other KProperty, the check is handed to that property using the reflected
            // value, so it can match the real property this object refers to.
            return other.equals(compute());
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // The bound receiver is left out of the hash. References that are equal still get equal
        // hashes. Example: with owner hash 1, name 2 and signature 3, the hash is (1*31+2)*31+3 =
        // 1026.
        int result = ((getOwner().hashCode() * 31) + getName().hashCode()) * 31;
        return result + getSignature().hashCode();
    }

    @Override
    public final String toString() {
        KCallable kCallableCompute = compute();
        // When reflection worked, the reflected property's text is used.
        if (kCallableCompute != this) {
            return kCallableCompute.toString();
        }
        return "property " + getName() + " (Kotlin reflection is not available)";
    }
}
