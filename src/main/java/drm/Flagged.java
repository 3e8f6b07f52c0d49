package drm;

/**
 * A response carrying a code and an enabled flag.
 */
public final class Flagged implements LicenseResponse {
    public final int code;
    public final boolean enabled;

    public Flagged(int code, boolean enabled) {
        this.code = code;
        this.enabled = enabled;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }
}
