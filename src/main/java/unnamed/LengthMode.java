/*
 * Measures a byte array's length in one of two modes chosen at construction. FULL (mode 0) returns
 * the array length, and every other mode returns the length with the trailing zero bytes left out.
 */
package unnamed;

import app.util.AppUtils;

public final class LengthMode extends AppUtils {
    public static final LengthMode FULL = new LengthMode(0);
    public static final LengthMode TRIMMED = new LengthMode(1);
    public final int mode;

    public LengthMode(int mode) {
        super();
        this.mode = mode;
    }

    @Override
    public final int process(byte[] data) {
        switch (this.mode) {
            case 0:
                return data.length;

            default: {
                // length without the trailing zero bytes
                int count = data.length;
                int length = 0;
                int position = count - 1;

                while (true) {
                    // Counts zeros backwards from the end until it meets a non-zero byte or the
                    // start. E.g. {5,0,7,0,0} has 2 trailing zeros, giving 3; an empty or all-zero
                    // array gives 0.
                    if (!(-1 < position && data[position] == 0)) {
                        break;
                    }

                    ++length;
                    --position;
                }

                return data.length - length;
            }
        }
    }
}
