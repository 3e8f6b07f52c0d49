package drm;

// A LicenseResponse that carries only a code.
public final class CodeOnly implements LicenseResponse {
    /**
     * Carries nothing but the response code.
     */
    public final int code;

    public CodeOnly(int code) {
        this.code = code;
    }
}
