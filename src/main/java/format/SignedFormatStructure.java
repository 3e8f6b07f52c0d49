/*
 * Wraps a structure that must contain at least one field with a value spec, and puts a sign step
 * before its parsed form. The constructor gathers the non-null value specs of the structure's
 * sub-fields into signFields and rejects the structure when there are none. Writing is delegated
 * unchanged to the wrapped format, and equality and hashing depend only on the structure.
 */
package format;

import com.pelnetec.talnenia.ui.reader.readium.DispatchLambda;

import app.time.format.n0_2;

import java.util.ArrayList;
import java.util.ListIterator;
import java.util.Set;

import st.g0_2;

import ws.x_2;

public final class SignedFormatStructure implements ParsingNode {
    public final AvailabilityStatus structure;
    public final Set signFields;

    public SignedFormatStructure(AvailabilityStatus structure) {
        this.structure = structure;
        xs.b_2 subFields = iy.d_2.j();
        // The buffer is passed with the structure to n8.b_2.i before it is read. Elements of the
        // resulting list are then cast to ParsingStructure.
        n8.b_2.i(subFields, structure);
        xs.b_2 subFieldList = iy.d_2.g(subFields);
        ArrayList signs = new ArrayList();
        ListIterator iterator = subFieldList.listIterator(0);

        // collect the signs of all sub-fields that have one
        while (iterator.hasNext()) {
            ParsingStructure field = (ParsingStructure) iterator.next();
            n0_2 sign = field.getField().getValueSpec();
            if (sign != null) {
                signs.add(sign);
            }
        }

        Set fieldSigns = ws.q_2.c1(signs);
        this.signFields = fieldSigns;
        // Throwing here means every instance that is built holds a non-empty signFields.
        if (this.signFields.isEmpty()) {
            throw new IllegalArgumentException("Signed format must contain at least one field with a sign");
        }
    }


    @Override
    public final ix.a_2 getWriter() {
        return this.structure.format.getWriter();
    }

    @Override
    public final jx.n_2 getParsed() {
        // The sign element comes first, labelled with the collected specs. It is followed by the
        // wrapped format's own parsed form.
        return g0_2.c(iy.d_2.z(new jx.n_2[]{
                new jx.n_2(iy.d_2.y(new jx.r(new DispatchLambda(18, this),
                        "sign for " + this.signFields)), x_2.a),
                this.structure.format.getParsed()}));
    }

    @Override
    public final boolean equals(Object o) {
        if (o instanceof SignedFormatStructure) {
            SignedFormatStructure other = (SignedFormatStructure) o;
            // Only the structure is compared; signFields is computed from it in the constructor.
            if (this.structure.equals(other.structure)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public final int hashCode() {
        // Boolean.hashCode(true) is 1231, so a format hash of 7 gives 7 * 31 + 1231 = 1448.
        return this.structure.format.hashCode() * 31 + Boolean.hashCode(true);
    }

    @Override
    public final String toString() {
        return "SignedFormatStructure(" + this.structure + ")";
    }
}
