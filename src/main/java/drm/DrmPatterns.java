package drm;

// Validation patterns for identifiers.
public abstract class DrmPatterns {
    /**
     * Resource ids allow 1 to 128 characters. Names allow 1 to 64 characters and cannot start with
     * a digit.
     */
    public static final jw.p_2 RESOURCE_ID_PATTERN = new jw.p_2("[A-Za-z0-9_.-]{1,128}");
    public static final jw.p_2 SAFE_NAME_PATTERN = new jw.p_2("[A-Za-z_$][A-Za-z0-9_$]{0,63}");
}
