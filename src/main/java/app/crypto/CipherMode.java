package app.crypto;

import com.google.android.gms.internal.play_billing.g0_2;

public final class CipherMode {
    public static final CipherMode WRAP_UNWRAP = new CipherMode(3, 4);
    public static final CipherMode ENCRYPT_DECRYPT = new CipherMode(1, 2);
    public final int forDecryption;
    public final int forEncryption;

    /**
     * The argument order puts forEncryption first, although the fields are declared the other way
     * round.
     */
    public CipherMode(int forEncryption, int forDecryption) {
        this.forEncryption = forEncryption;
        this.forDecryption = forDecryption;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("CipherMode [forEncryption=");
        builder.append(this.forEncryption);
        builder.append(", forDecryption=");
        // g0_2.h receives forDecryption, "]" and the builder, and its string is returned as the
        // result.
        return g0_2.h(this.forDecryption, "]", builder);
    }
}
