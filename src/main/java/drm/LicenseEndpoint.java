/*
 * Each constant carries a wire name, an HTTP method and a path; getEntries returns one list built
 * once from values().
 */
package drm;

// DRM backend endpoints with their wire name, HTTP method and path template.
public enum LicenseEndpoint {
    /**
     * The {resourceId} slot has to be filled before the path is requested.
     */
    ARTIFACTS("artifacts", "GET", "/v2/resources/{resourceId}/artifacts"),
    /**
     * ISSUE and RENEW share method and path, so only the wire name tells them apart here.
     */
    ISSUE("issue", "POST", "/v2/drm/licenses"),
    RENEW("renew", "POST", "/v2/drm/licenses");

    private static final kotlin.enums.EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());
    private final String method;
    private final String pathTemplate;
    private final String wire;

    LicenseEndpoint(String wire, String method, String pathTemplate) {
        this.wire = wire;
        this.method = method;
        this.pathTemplate = pathTemplate;
    }

    public static kotlin.enums.EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final String getMethod() {
        return this.method;
    }

    public final String getPathTemplate() {
        return this.pathTemplate;
    }

    public final String getWire() {
        return this.wire;
    }
}
