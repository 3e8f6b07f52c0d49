/*
 * Holds a fixed set of shared static objects, built once when the class is first initialized. Each
 * t_2 pairs a Class with an h_2 object, taken directly or through its a() method, and an int flag
 * of 0 or 1. Each u_2 pairs a primitive type with its wrapper class and an h_2. Some fields are
 * bare h_2 objects and x is an i_2; each h_2 built here gets a distinct int code.
 */
package ok;

import java.net.InetAddress;
import java.net.URI;
import java.net.URL;
import java.util.BitSet;
import java.util.Currency;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicIntegerArray;

public abstract class w_2 {
    public static final t_2 a;
    public static final t_2 b;
    public static final h_2 c;
    public static final u_2 d;
    public static final u_2 e;
    public static final u_2 f;
    public static final u_2 g;
    public static final t_2 h;
    public static final t_2 i;
    public static final t_2 j;
    public static final h_2 k;
    public static final u_2 l;
    public static final h_2 m;
    public static final h_2 n;
    public static final h_2 o;
    public static final t_2 p;
    public static final t_2 q;
    public static final t_2 r;
    public static final t_2 s;
    public static final t_2 t;
    public static final t_2 u;
    public static final t_2 v;
    public static final t_2 w;
    public static final i_2 x;
    public static final t_2 y;
    public static final h_2 z;
    public static final t_2 A;
    public static final a_2 B;

    static {
        a = new t_2(Class.class, new h_2(12).a(), 0);
        b = new t_2(BitSet.class, new h_2(21).a(), 0);
        // downloadListener feeds d, downloadListener2 feeds l and stringAdapter feeds p; none of
        // them is kept as a field.
        h_2 downloadListener = new h_2(22);
        c = new h_2(23);
        d = new u_2(Boolean.TYPE, Boolean.class, downloadListener);
        e = new u_2(Byte.TYPE, Byte.class, new h_2(24));
        f = new u_2(Short.TYPE, Short.class, new h_2(25));
        g = new u_2(Integer.TYPE, Integer.class, new h_2(26));
        h = new t_2(AtomicInteger.class, new h_2(27).a(), 0);
        i = new t_2(AtomicBoolean.class, new h_2(28).a(), 0);
        j = new t_2(AtomicIntegerArray.class, new h_2(2).a(), 0);
        k = new h_2(3);
        h_2 downloadListener2 = new h_2(6);
        l = new u_2(Character.TYPE, Character.class, downloadListener2);
        h_2 stringAdapter = new h_2(7);
        m = new h_2(8);
        n = new h_2(9);
        o = new h_2(10);
        p = new t_2(String.class, stringAdapter, 0);
        q = new t_2(StringBuilder.class, new h_2(11), 0);
        r = new t_2(StringBuffer.class, new h_2(13), 0);
        s = new t_2(URL.class, new h_2(14), 0);
        t = new t_2(URI.class, new h_2(15), 0);
        // This and A are the only t_2 fields built with flag 1; all the others pass 0.
        u = new t_2(InetAddress.class, new h_2(16), 1);
        v = new t_2(UUID.class, new h_2(17), 0);
        w = new t_2(Currency.class, new h_2(18).a(), 0);
        x = new i_2(2, new h_2(19));
        y = new t_2(Locale.class, new h_2(20), 0);
        // z must be assigned before A, which reuses the same h_2.b object rather than building a
        // new one.
        z = h_2.b;
        A = new t_2(lk.j_2.class, z, 1);
        // Reading f_2.e triggers f_2's class initialization if it has not already run.
        B = f_2.e;
    }
}
