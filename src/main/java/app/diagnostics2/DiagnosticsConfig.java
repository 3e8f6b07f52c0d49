/*
 * Holds static tables and helpers for classifying exit reasons and filtering screen class names.
 * signalNames maps reason codes 1 to 16, except 13, to lowercase labels, and fatalReasons marks
 * seven of those codes. isTrackableClass accepts a class in the app package only when its simple
 * name, after normalizeClassName, is not in excludedScreens.
 */
package app.diagnostics2;

import java.util.Map;
import java.util.Set;

public abstract class DiagnosticsConfig {
    public static final java.util.Map<Integer, String> signalNames = kotlin.collections.MapsKt.mapOf(new kotlin.Pair(1, "exit_self"), new kotlin.Pair(2, "signaled"), new kotlin.Pair(3, "low_memory"), new kotlin.Pair(4, "crash"), new kotlin.Pair(5, "crash_native"), new kotlin.Pair(6, "anr"), new kotlin.Pair(7, "init_failure"), new kotlin.Pair(8, "permission_change"), new kotlin.Pair(9, "excessive_resource"), new kotlin.Pair(10, "user_requested"), new kotlin.Pair(11, "user_stopped"), new kotlin.Pair(12, "dependency_died"), new kotlin.Pair(14, "freezer"), new kotlin.Pair(15, "package_state"), new kotlin.Pair(16, "package_updated"));
    public static final Set fatalReasons = kotlin.collections.ArraysKt.toSet(new Integer[]{4, 5, 6, 3, 7, 9, 12});
    public static final Object classAliases = kotlin.collections.MapsKt.mapOf(new kotlin.Pair("NotificationTypeList", "NotifyTypeList"), new kotlin.Pair("ShowDeviceDisableDialog", "DeviceDisableDialog"), new kotlin.Pair("TtsNotificationRouter", "TtsNotifyRouter"));
    public static final Set excludedScreens = kotlin.collections.ArraysKt.toSet(new String[]{"Login", "SSOLogin", "ReadiumReader", "DeviceDisableDialog", "Splash", "BookReadTransfer", "TtsNotifyRouter", "E2EDeepLink"});

    /**
     * Null and empty return false, and "123" returns true; Character.isDigit also accepts
     * non-ASCII Unicode digits.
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

    public static final boolean isTrackableClass(String str) {
        // For example, "com.pelnetec.talnenia.SplashActivity" gives simple name "SplashActivity",
        // which normalizes to "Splash"; that name is excluded, so the result is false.
        return kotlin.text.StringsKt.startsWith(str, "com.pelnetec.talnenia.", false) && !excludedScreens.contains(normalizeClassName(kotlin.text.StringsKt.substringAfterLast(str, '.', str)));
    }

    public static final String normalizeClassName(String str) {
        // If the name is exactly "Activity", removing the suffix leaves an empty string, so the
        // original name is kept.
        String strZ0 = kotlin.text.StringsKt.removeSuffix(str, (CharSequence) "Activity");
        if (strZ0.length() != 0) {
            str = strZ0;
        }
        String str2 = (String) ((Map) classAliases).get(str);
        if (str2 != null) {
            str = str2;
        }
        // Aliases are looked up on the full name before truncation to 19 characters;
        // "TtsNotificationRouterActivity" becomes "TtsNotificationRouter" and then
        // "TtsNotifyRouter".
        return kotlin.text.StringsKt.take(str, 19);
    }
}
