/*
 * Builds a table indexed by LoginScreen ordinal that maps the four screens to 1 through 4 in
 * declaration order; any unset slot stays 0.
 */
package app.login;

public abstract class LoginScreenSwitchMap {
    // Maps enum ordinals to switch case indices
    public static final int[] SWITCH_MAP;

    static {
        int[] cases = new int[LoginScreen.values().length];
        // Each store is guarded so a constant missing at runtime only leaves its slot at 0.
        try {
            cases[LoginScreen.AccountList.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            cases[LoginScreen.PasswordLogin.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            cases[LoginScreen.ThirdPartyEntry.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            cases[LoginScreen.AccountRegister.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        SWITCH_MAP = cases;
    }
}
