/*
 * Detects at class load whether java.sql.Date can be found and, only when it can, fills the shared
 * date and timestamp adapters and three providers; otherwise all five stay null.
 */
package app.sqltypes;

import java.sql.Date;
import java.sql.Timestamp;

import app.sqltypes.a_2;
import app.sqltypes.b_2;

public abstract class SqlTypeAdapters {
    /**
     * Check this before using the fields below, since they are null when it is false.
     */
    public static final boolean dateSupported;
    /**
     * Public and not final, so any code may replace these after the static block runs.
     */
    public static b_2 dateAdapter;
    public static b_2 timestampAdapter;
    public static ok.a_2 firstProvider;
    public static ok.a_2 secondProvider;
    public static ok.a_2 thirdProvider;

    static {
        // java.sql may be missing on some runtimes
        boolean supported;
        try {
            // Class.forName throws ClassNotFoundException when the class is absent, which is the
            // only signal used to set the flag.
            Class.forName("java.sql.Date");
            supported = true;
        } catch (ClassNotFoundException e) {
            supported = false;
        }

        dateSupported = supported;

        if (supported) {
            dateAdapter = new b_2(0,  Date.class);
            timestampAdapter = new b_2(1,  Timestamp.class);
            firstProvider = a_2.c;
            secondProvider = a_2.d;
            thirdProvider = a_2.e;
        } else {
            dateAdapter = null;
            timestampAdapter = null;
            firstProvider = null;
            secondProvider = null;
            thirdProvider = null;
        }
    }

}
