/*
 * Classifies speech engine package names. isLenovoEngine and isSamsungEngine test a name against
 * fixed package lists, and isBuiltInEngine checks one id. isSupportedEngine combines a blank
 * check, one excluded Google package and the Samsung test.
 */
package app.tts6;

import kotlin.collections.CollectionsKt;
import app.talnenia.functions.ByteDecoder;
import app.talnenia.functions.StringUtils;
import java.util.Iterator;
import java.util.List;

public abstract class TtsPackageFilter {
    public static final List samsungPackages = CollectionsKt.listOf("com.samsung.SMT");
    public static final List lenovoPackages = CollectionsKt.listOf(new String[]{"com.lenovo.menu_assistant", "com.lenovo.menu.assistant", "com.lenovo.ltts"});

    /**
     * Null or blank names return false at once. Otherwise the result is true as soon as
     * ByteDecoder.matchesIgnoreCase, called with true as its third argument, accepts a list entry.
     */
    public static boolean isLenovoEngine(String str) {
        if (str != null && !StringUtils.isBlank(str)) {
            List list = lenovoPackages;
            if (!list.isEmpty()) {
                Iterator it = list.iterator();
                while (it.hasNext()) {
                    if (ByteDecoder.matchesIgnoreCase(str, (String) it.next(), true)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Same walk as isLenovoEngine, over the one-entry Samsung list.
     */
    public static boolean isSamsungEngine(String str) {
        if (str != null && !StringUtils.isBlank(str)) {
            List list = samsungPackages;
            if (!list.isEmpty()) {
                Iterator it = list.iterator();
                while (it.hasNext()) {
                    if (ByteDecoder.matchesIgnoreCase(str, (String) it.next(), true)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * True for the app's own cloud engine ("server_tts"): it has no device voice data to install.
     */
    public static boolean isBuiltInEngine(String engineId) {
        return "server_tts".equals(engineId);
    }

    public static boolean isSupportedEngine(String str) {
        // The outer check has already ruled out null and blank names, so the inner isBlank term
        // reduces to an exact, case-sensitive comparison with the Google package. Lenovo names are
        // not excluded here.
        return str != null && !StringUtils.isBlank(str) && (StringUtils.isBlank(str) ? true : !str.equals("com.google.android.tts")) && !isSamsungEngine(str);
    }
}
