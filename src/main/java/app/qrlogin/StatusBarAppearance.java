/*
 * Value pair of two flags, background darkness and icon darkness. equals, hashCode and toString
 * all use both fields.
 */
package app.qrlogin;

public final class StatusBarAppearance {
    public final boolean darkBackground;
    public final boolean darkIcons;

    public StatusBarAppearance(boolean darkBackground, boolean darkIcons) {
        this.darkBackground = darkBackground;
        this.darkIcons = darkIcons;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof StatusBarAppearance)) {
            return false;
        }
        StatusBarAppearance qrLoginStatusBarAppearance = (StatusBarAppearance) o;
        return this.darkBackground == qrLoginStatusBarAppearance.darkBackground && this.darkIcons == qrLoginStatusBarAppearance.darkIcons;
    }

    @Override
    public final int hashCode() {
        // The hash is 31 times the darkBackground hash plus the darkIcons hash. Boolean.hashCode
        // gives 1231 for true and 1237 for false, so (true, false) gives 1231 * 31 + 1237 = 38161
        // + 1237 = 39398.
        return Boolean.hashCode(this.darkIcons) + Boolean.hashCode(this.darkBackground) * 31;
    }

    @Override
    public final String toString() {
        return "QrLoginStatusBarAppearance(darkBackground=" + this.darkBackground + ", darkIcons=" + this.darkIcons + ")";
    }
}
