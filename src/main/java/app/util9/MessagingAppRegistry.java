/*
 * Fixed lookup from Android package names to short sharing-channel labels, mapping 19 packages
 * onto 11 labels.
 */
package app.util9;

public abstract class MessagingAppRegistry {
    /**
     * Several packages share one label; for example, "com.android.mms" and
     * "com.samsung.android.messaging" both give "sms". mapOf keeps insertion order, and since no
     * key repeats, none is overwritten. The field is typed Object, so callers must cast it to Map
     * before lookup, and an unlisted package gives null.
     */
    public static final Object apps = kotlin.collections.MapsKt.mapOf(new kotlin.Pair[]{new kotlin.Pair("com.whatsapp", "whatsapp"), new kotlin.Pair("com.whatsapp.w4b", "whatsapp"), new kotlin.Pair("org.telegram.messenger", "telegram"), new kotlin.Pair("org.telegram.messenger.web", "telegram"), new kotlin.Pair("org.thunderdog.challegram", "telegram"), new kotlin.Pair("jp.naver.line.android", "line"), new kotlin.Pair("com.facebook.katana", "facebook"), new kotlin.Pair("com.facebook.lite", "facebook"), new kotlin.Pair("com.facebook.orca", "messenger"), new kotlin.Pair("com.instagram.android", "instagram"), new kotlin.Pair("com.twitter.android", "x"), new kotlin.Pair("com.google.android.gm", "email"), new kotlin.Pair("com.microsoft.office.outlook", "email"), new kotlin.Pair("com.android.email", "email"), new kotlin.Pair("com.google.android.apps.messaging", "sms"), new kotlin.Pair("com.android.mms", "sms"), new kotlin.Pair("com.samsung.android.messaging", "sms"), new kotlin.Pair("org.thoughtcrime.securesms", "signal"), new kotlin.Pair("com.kakao.talk", "kakao")});


}
