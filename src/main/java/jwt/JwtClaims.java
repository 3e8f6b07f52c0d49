/*
 * Holds JWT claims in a map copied from the constructor argument. getAudience reads the aud claim
 * as an unmodifiable string list. toString converts Date values to epoch seconds, writes a
 * one-element audience as a single string, drops null claims and passes the result to e_2.j.
 * Equality and hash codes depend only on the map's entries.
 */
package jwt;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import lk.g_2;

import uk.d_2;
import uk.e_2;

public final class JwtClaims implements Serializable {

    public static final int DEFAULT = 0;

    /**
     * equals and hashCode compare these entries regardless of their insertion order.
     */
    public final LinkedHashMap claims = new LinkedHashMap<>();
    static {
        Set<String> required = new HashSet<>();
        required.add("iss");
        required.add("sub");
        required.add("aud");
        required.add("exp");
        required.add("nbf");
        required.add("iat");
        required.add("jti");

        Collections.unmodifiableSet(required);
    }

    /**
     * Copies the entries, so later changes to the argument map do not reach this object; the value
     * objects themselves are shared.
     */
    public JwtClaims(LinkedHashMap claims) {
        this.claims.putAll(claims);
    }

    /**
     * Returns null when aud is absent or null. Otherwise aud must be a List whose elements cast to
     * String: ["a","b"] yields an unmodifiable [a, b]. A plain string aud, or a list holding a
     * number, throws ParseException with offset 0.
     */
    public final List getAudience() throws ParseException {
        List audList;
        if (claims.get("aud") == null) {
            audList = null;
        } else {
            try {
                audList = (List) claims.get("aud");
            } catch (ClassCastException e) {
                throw new ParseException("The aud claim is not a list / JSON array", 0);
            }
        }
        // Copying into a new array before wrapping detaches the result from the stored list, so
        // later edits to that list do not show through.
        String[] audArray = null;
        if (audList != null) {
            audArray = new String[audList.size()];
            int i = 0;
            while (i < audArray.length) {
                try {
                    audArray[i] = (String)audList.get(i);
                } catch (ClassCastException e) {
                    throw new ParseException("The aud claim is not a list / JSON array of strings", 0);
                }
                i++;
            }
        }
        return audArray == null ? null : Collections.unmodifiableList(Arrays.asList(audArray));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (! (o instanceof JwtClaims)) {
            return  false;
        }
        JwtClaims that = (JwtClaims) o;

        return Objects.equals(this.claims, that.claims);

    }

    @Override
    public int hashCode() {
        // Objects.hash wraps the map in a one-element array, so the value differs from
        // claims.hashCode(), yet equal objects still get equal hashes.
        return Objects.hash(claims);
    }

    @Override
    public String toString() {
        g_2 jsonFormatter = e_2.a;
        Map<String, Object> o = new HashMap<>();

        for (Map.Entry<String, Object> entry: (Set<Map.Entry<String, Object>>) claims.entrySet()) {
            // The Date check comes before the key check, so even a Date stored under aud is
            // written as seconds. A getTime() of 1999 ms becomes 1.
            if (entry.getValue() instanceof Date) {
                Date date = (Date) entry.getValue();
                o.put(entry.getKey(), date.getTime() / 1000);
            } else if ("aud".equals(entry.getKey())) {
                List aud = null;
                Object auds = claims.get("aud");
                if (auds instanceof String){
                    aud = Collections.singletonList((String)auds);
                }
                else {
                    try {
                        aud = getAudience();
                        if (aud == null) {
                            aud = Collections.emptyList();
                        }
                    } catch (ParseException e) {
                        aud = Collections.emptyList();
                    }
                }
                // One audience is written as a bare string, so ["x"] gives "x". Two or more
                // audiences are written as a copied list.
                if (aud != null && !aud.isEmpty()) {
                    if (aud.size() == 1) {
                        o.put("aud", aud.get(0));
                    } else {
                        int arrayFlag = d_2.a;
                        o.put("aud", new ArrayList<>(aud));
                    }
                }
            } else if (entry.getValue() != null) {
                o.put(entry.getKey(), entry.getValue());
            }
        }

        return e_2.j(o);
    }

}
