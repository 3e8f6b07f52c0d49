/*
 * Five reading color themes, each bundling a storage key, hex colors for the swatch, content page,
 * navigation bar, ring, track and stroke, an rgba selection color and a dark flag. The storage key
 * is what fromStorageValue matches to get a theme back, and a lazily built serializer is reached
 * through Companion. DARK alone sets the dark flag and leaves the content and nav colors null.
 */
package app.constants;

public enum ThemePalette {
    DEFAULT("default", "#FFFFFF", "#F5F8FA", "#FFFFFF", "#FF8000", "#D3D5D9", "#DCDEE0", "rgba(255,128,0,0.25)", false),
    WARM("warm", "#F4ECD8", "#F4ECD8", "#FAF6EC", "#C49A6C", "#CEBA9E", "#DDD0BC", "rgba(180,120,20,0.32)", false),
    GREEN("green", "#D4EDDA", "#D4EDDA", "#EAF6ED", "#5BAA80", "#A8CCBA", "#BEDECE", "rgba(34,110,65,0.30)", false),
    BLUE("blue", "#DDE9F5", "#DDE9F5", "#EEF4FA", "#5586C4", "#A8C4DE", "#BEDAEE", "rgba(30,90,200,0.28)", false),
    /**
     * Callers of getContentHex or getNavHex must handle null for this constant.
     */
    DARK("dark", "#1C1C1E", null, null, "#FF8000", "#484B51", "#6D6F73", "rgba(255,255,255,0.28)", true);

    /**
     * 主题色标识
     */
    private final String storageValue;

    /**
     * 色块色值
     */
    private final String swatchHex;

    /**
     * 内容页色值
     */
    private final String contentHex;

    /**
     * 导航栏色值
     */
    private final String navHex;

    private final String ringHex;

    private final String trackHex;

    private final String strokeHex;

    /**
     * Unlike the hex fields, this is an rgba() string whose last part is an alpha between 0 and 1.
     */
    private final String selectionRgba;

    private final boolean isDark;

    ThemePalette(String storageValue, String swatchHex, String contentHex, String navHex, String ringHex, String trackHex, String strokeHex, String selectionRgba, boolean isDark) {
        this.storageValue = storageValue;
        this.swatchHex = swatchHex;
        this.contentHex = contentHex;
        this.navHex = navHex;
        this.ringHex = ringHex;
        this.trackHex = trackHex;
        this.strokeHex = strokeHex;
        this.selectionRgba = selectionRgba;
        this.isDark = isDark;
    }

    public static final ThemePaletteCompanion Companion = new ThemePaletteCompanion();

    public static kotlin.enums.EnumEntries getEntries() {
        return ENTRIES;
    }

    public final String getContentHex() {
        return this.contentHex;
    }

    public final String getNavHex() {
        return this.navHex;
    }

    public final String getRingHex() {
        return this.ringHex;
    }

    public final String getSelectionRgba() {
        return this.selectionRgba;
    }

    /**
     * The palette whose storage value is the given one, or null when none is.
     */
    public static ThemePalette fromStorageValue(String value) {
        // Scans in declaration order and returns the first match; the storage keys are distinct,
        // so at most one matches. Comparison is exact and case-sensitive, and null input returns
        // null since equals(null) is false: "warm" gives WARM, while "Warm" or "night" gives null.
        for (ThemePalette palette : values()) {
            if (palette.storageValue.equals(value)) return palette;
        }
        return null;
    }

    public final String getStorageValue() {
        return this.storageValue;
    }

    public final String getStrokeHex() {
        return this.strokeHex;
    }

    public final String getSwatchHex() {
        return this.swatchHex;
    }

    public final String getTrackHex() {
        return this.trackHex;
    }

    public final boolean isDark() {
        return this.isDark;
    }

    private static final kotlin.enums.EnumEntries ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());
    public static final kotlin.Lazy $cachedSerializer$delegate = kotlin.LazyKt.lazy(kotlin.LazyThreadSafetyMode.PUBLICATION,
            () -> kotlinx.serialization.internal.EnumsKt.createSimpleEnumSerializer("app.constants.ThemePalette", values()));
}
