/*
 * Maps a corner-size key to a shape, reading the y1_2 shape set from the composer through the
 * shared local a. Some keys return a set member as is. Others return a copy with some corners set
 * to zero, and two keys return fixed shapes that ignore the set.
 */
package app.ui.sheet2;

import g1.b3_2;

public abstract class a2_2 {
    public static final b3_2 a;

    static {
        v_2 factory = v_2.n;
        a = new b3_2(factory);
    }

    public static final b2.u0_2 a(f1.j_2 key, g1.o_2 composer) {
        b3_2 shapesLocal = a2_2.a;
        // The set is read on every call, so the result follows whatever y1_2 the composer supplies
        // for a at this point in composition.
        y1_2 shapes = (y1_2) ((g1.t_2) composer).k(shapesLocal);
        switch (key) {
            case CornerExtraLarge:
                return shapes.e;
            case CornerExtraLargeTop:
                return b(shapes.e);
            case CornerExtraSmall:
                return shapes.a;
            case CornerExtraSmallTop:
                return b(shapes.a);
            // CornerFull and CornerNone return fixed shapes, never members of the set.
            case CornerFull:
                return o0.g_2.a;
            case CornerLarge:
                return shapes.d;
            case CornerLargeEnd:
                {
                    o0.f_2 large = shapes.d;
                    float zero = (float) 0.0;
                    // Unlike b, this passes zero corners in the first and third slots with mask 6,
                    // so a different pair of corners is zeroed than in the Top variants.
                    return o0.f_2.b(large, new o0.c_2(zero), null, new o0.c_2(zero), 6);
                }
            case CornerLargeTop:
                return b(shapes.d);
            case CornerMedium:
                return shapes.c;
            case CornerNone:
                return b2.e0_2.b;
            case CornerSmall:
                return shapes.b;
            // Any key without a case throws a3.e_2 rather than returning a default shape.
            default:
                throw new a3.e_2();
        }
    }

    /**
     * Copies shape with zero corners in its second and third slots and null in the first, using
     * mask 3; every Top key goes through here.
     */
    public static final o0.f_2 b(o0.f_2 shape) {
        float zero = (float) 0.0;
        o0.c_2 zeroCorner = new o0.c_2(zero);
        return o0.f_2.b(shape, null, new o0.c_2(zero), zeroCorner, 3);
    }
}
