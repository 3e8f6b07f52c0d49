/*
 * Decides whether two declarations are equivalent by testing the pair's types in a fixed order and
 * applying one rule to each. c is the entry point: it handles four type pairs and falls back to
 * plain equality. In the b_2 case it recurses on the owners and uses the n_2 checker. d covers the
 * v0_2 case by owner and index, e follows fake overrides back through ws.q_2.O0, and a is an
 * equality check that turns a null argument into an exception through b.
 */
package app.sync2

import bu.i0_2
import bu.r0_2
import bu.v0_2
import bu.z_2
import com.google.android.gms.internal.measurement.k4_2
import eu.f0_2
import wv.p0_2
import xv.c_2

object b_2 : c_2 {

    @JvmStatic
    fun b(argumentIndex: Int): Nothing {
        val formatArgs = arrayOfNulls<Any>(3)
        if (argumentIndex != 1) {
            formatArgs[0] = "a"
        } else {
            formatArgs[0] = "b"
        }
        formatArgs[1] = "kotlin/reflect/jvm/internal/impl/resolve/OverridingUtil\$1"
        formatArgs[2] = "equals"
        val message = String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", *formatArgs)
        throw IllegalArgumentException(message)
    }

    // Walks fake overrides down to the single declaration they were taken from.
    @JvmStatic
    private fun e(descriptor: bu.b_2): r0_2? {
        var current: bu.b_2 = descriptor
        // Stops at the first descriptor that is not a bu.d_2 or whose kind is not FAKE_OVERRIDE,
        // then returns its g(); a null from O0 ends the walk and returns null.
        while (current is bu.d_2) {
            if (current.f() != kotlin.reflect.jvm.internal.impl.descriptors.CallableMemberDescriptor.Kind.FAKE_OVERRIDE) {
                break
            }
            val overridden = current.p()
            current = ws.q_2.O0(overridden) as bu.d_2? ?: return null
        }
        return current.g()
    }

    override fun a(first: p0_2?, second: p0_2?): Boolean {
        // Both arguments must be non-null; b never returns, so the equality below only ever
        // compares non-null values.
        if (first == null) {
            b(0)
        }
        if (second == null) {
            b(1)
        }
        return first == second
    }

    fun c(first: bu.l?, second: bu.l?, allowSameSource: Boolean): Boolean {
        // The checks run in this order and the first pair of matching types decides; pairs of
        // differing types reach the final ==.
        if (first is bu.f_2 && second is bu.f_2) {
            return first.i() == second.i()
        }

        if (first is v0_2 && second is v0_2) {
            return d(first, second, allowSameSource, a_2.a)
        }

        if (first is bu.b_2 && second is bu.b_2) {
            if (first != second) {
                // A distinct b_2 pair needs the same name and equal E() when both are z_2. It also
                // needs different owners, or, with allowSameSource, the same result from e; and
                // neither may pass d_2.m.
                if (first.name == second.name
                    && (first !is z_2 || second !is z_2 || first.E() == second.E())
                    && (first.o_4() != second.o_4() || allowSameSource && e(first) == e(second))
                    && !d_2.m(first) && !d_2.m(second)
                ) {
                    val firstOwner = first.o_4()
                    val secondOwner = second.o_4()
                    // Neither owner may be a bu.d_2, and the owners must be equivalent by a
                    // recursive c call with the same flag.
                    if (firstOwner !is bu.d_2 && secondOwner !is bu.d_2 && c(firstOwner, secondOwner, allowSameSource)) {
                        val checker = n_2(k4_2(allowSameSource, first, second, 5))
                        val overridable = l.OVERRIDABLE
                        // The checker must report OVERRIDABLE in both directions; overridability
                        // in one direction alone returns false.
                        if (checker.m(first, second, null, true).b() == overridable
                            && checker.m(second, first, null, true).b() == overridable
                        ) {
                            return true
                        }
                    }
                }
                return false
            }
            return true
        }

        if (first is i0_2 && second is i0_2) {
            return (first as f0_2).f == (second as f0_2).f
        }
        return first == second
    }

    fun d(a: v0_2, b: v0_2, allowSameSource: Boolean, ownersEquivalent: (bu.l?, bu.l?) -> Boolean): Boolean {
        // Equal arguments give true, and distinct ones with the same owner give false. Example:
        // distinct a and b whose owners are not bu.d_2 and that c finds equivalent give true when
        // both have index 0, and false for index 0 against index 1.
        if (a != b) {
            if (a.o_4() != b.o_4()) {
                val aOwner = a.o_4()
                val bOwner = b.o_4()
                // Owners where either one is a bu.d_2 are compared with ownersEquivalent instead
                // of c.
                if ((if (aOwner !is bu.d_2 && bOwner !is bu.d_2) c(aOwner, bOwner, allowSameSource)
                    else ownersEquivalent(aOwner, bOwner)) && a.index == b.index
                ) {
                    return true
                }
            }
            return false
        }
        return true
    }
}
