/*
 * Groups one primary element with an ordered list of alternatives. Writing uses only the primary.
 * The parsed form lists the primary's parsed form followed by each alternative's, in list order,
 * wrapped in one jx.n_2 with x_2.a.
 */
package format;

import java.util.ArrayList;

import ws.x_2;

public final class AlternativesParsing implements ParsingNode {
    public final PrimaryElement primary;
    public final ArrayList alternatives;

    public AlternativesParsing(PrimaryElement primary, ArrayList alternatives) {
        this.primary = primary;
        this.alternatives = alternatives;
    }

    @Override
    public final ix.a_2 getWriter() {
        return primary.getWriter();
    }

    @Override
    public final jx.n_2 getParsed() {
        // The primary's parsed form goes in first, so for primary P and alternatives [A, B] the
        // buffer ends up holding P, A, B in that order.
        xs.b_2 buffer = iy.d_2.j();
        buffer.add(this.primary.getParsed());
        jx.n_2 parsed;
        ParsingElement element;
        for (Object i : alternatives) {
            // Alternatives must hold ParsingElement instances, or the cast throws
            // ClassCastException.
            element = (ParsingElement) i;
            parsed = element.getParsed();
            buffer.add(parsed);
        }
        xs.b_2 parsedList = iy.d_2.g(buffer);
        return new jx.n_2(x_2.a, parsedList);
    }

    @Override
    public final boolean equals(Object o) {
        if (o instanceof AlternativesParsing) {
            AlternativesParsing other = (AlternativesParsing) o;
            // List equality is order-sensitive, so the same alternatives in another order do not
            // compare equal.
            if (this.primary.equals(other.primary) && this.alternatives.equals(other.alternatives)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int result = primary.format.hashCode();
        result = result * 31 + alternatives.hashCode();
        return result;
    }

    @Override
    public final String toString() {
        return "AlternativesParsing(" + alternatives + ")";
    }
}
