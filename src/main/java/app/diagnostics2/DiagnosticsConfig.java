package app.diagnostics2;

import java.util.Map;
import java.util.Set;

/**
 * Static tables for reporting app exits and screen names.
 */
public abstract class DiagnosticsConfig {
    public static final Object signalNames = ws.e0_2.M(new vs.l(1, "exit_self"), new vs.l(2, "signaled"), new vs.l(3, "low_memory"), new vs.l(4, "crash"), new vs.l(5, "crash_native"), new vs.l(6, "anr"), new vs.l(7, "init_failure"), new vs.l(8, "permission_change"), new vs.l(9, "excessive_resource"), new vs.l(10, "user_requested"), new vs.l(11, "user_stopped"), new vs.l(12, "dependency_died"), new vs.l(14, "freezer"), new vs.l(15, "package_state"), new vs.l(16, "package_updated"));
    /**
     * Every key here is also a key in signalNames: crash, crash_native, anr, low_memory,
     * init_failure, excessive_resource and dependency_died.
     */
    public static final Set fatalReasons = ws.n_2.H0(new Integer[]{4, 5, 6, 3, 7, 9, 12});
    public static final Object classAliases = ws.e0_2.M(new vs.l("NotificationTypeList", "NotifyTypeList"), new vs.l("ShowDeviceDisableDialog", "DeviceDisableDialog"), new vs.l("TtsNotificationRouter", "TtsNotifyRouter"));
    /**
     * Entries are compared after normalizeClassName, so they use alias targets such as
     * DeviceDisableDialog.
     */
    public static final Set excludedScreens = ws.n_2.H0(new String[]{"Login", "SSOLogin", "ReadiumReader", "DeviceDisableDialog", "Splash", "BookReadTransfer", "TtsNotifyRouter", "E2EDeepLink"});

    /**
     * Null or empty gives false. Character.isDigit also accepts non-ASCII Unicode digits.
     */
    public static final boolean isNumeric(String str) {
        if (str == null || str.length() == 0) {
            return false;
        }
        int i = 0;
        while (true) {
            if (i >= str.length()) {
                return true;
            }
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
            i++;
        }
    }

    /**
     * Only the part after the last '.' is normalized and checked against excludedScreens.
     */
    public static final boolean isTrackableClass(String str) {
        return jw.y_2.X(str, "com.pelnetec.talnenia.", false) && !excludedScreens.contains(normalizeClassName(jw.r.L0('.', str, str)));
    }

    public static final String normalizeClassName(String str) {
        String strZ0 = jw.r.z0(str, "Activity");
        // An empty result falls back to the original name.
        if (strZ0.length() != 0) {
            str = strZ0;
        }
        // Aliases are looked up after the first transformation, so keys must match its output.
        String str2 = (String) ((Map) classAliases).get(str);
        if (str2 != null) {
            str = str2;
        }
        return jw.r.R0(19, str);
    }
}
