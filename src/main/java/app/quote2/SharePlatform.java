/*
 * Enumerates share targets. Each carries a lowercase id and a list of identifier strings stored
 * under the name prefixes, and the entries list is built once when the class loads.
 */
package app.quote2;

import kotlin.enums.EnumEntries;
import java.util.List;
import app.state.CommonUtils;
import app.utils.AppUtils;

public enum SharePlatform {
    WECHAT("wechat", CommonUtils.listOfElements(new String[]{"com.tencent.mm", "com.tencent.xin"})),
    /**
     * LINE is the only platform with a single identifier, wrapped as a one-element list; every
     * other platform lists two or three.
     */
    LINE("line", CommonUtils.wrapInList("jp.naver.line")),
    WHATSAPP("whatsapp", CommonUtils.listOfElements(new String[]{"com.whatsapp", "net.whatsapp"})),
    TELEGRAM("telegram", CommonUtils.listOfElements(new String[]{"org.telegram.messenger", "ph.telegra"})),
    /**
     * MESSENGER and FACEBOOK both use identifiers beginning with com.facebook, so whatever matches
     * against these lists must compare enough of each string to tell the two apart.
     */
    MESSENGER("messenger", CommonUtils.listOfElements(new String[]{"com.facebook.orca", "com.facebook.mlite", "com.facebook.messenger"})),
    FACEBOOK("facebook", CommonUtils.listOfElements(new String[]{"com.facebook.katana", "com.facebook.lite", "com.facebook.facebook"})),
    INSTAGRAM("instagram", CommonUtils.listOfElements(new String[]{"com.instagram.android", "com.burbn.instagram"})),
    MESSAGES("messages", CommonUtils.listOfElements(new String[]{"com.google.android.apps.messaging", "com.samsung.android.messaging", "com.apple.uikit.activity.message"})),
    MAIL("mail", CommonUtils.listOfElements(new String[]{"com.google.android.gm", "com.apple.uikit.activity.mail"}));

    private static final EnumEntries entries;
    private final String id;
    private final List<String> prefixes;

    static {
        entries = AppUtils.enumEntries(SharePlatform.values());
    }

    private SharePlatform(String id, List<String> prefixes) {
        this.id = id;
        this.prefixes = prefixes;
    }

    public static EnumEntries getEntries() {
        return SharePlatform.entries;
    }

    public final String getId() {
        return this.id;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public final List<String> getPrefixes() {
        return this.prefixes;
    }
}
