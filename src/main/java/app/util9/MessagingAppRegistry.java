package app.util9;

public abstract class MessagingAppRegistry {
    /**
     * Pairs app package names with a lowercase channel label. Several packages share one label,
     * for example two packages both map to "sms". A package not listed has no label.
     */
    public static final Object apps = ws.e0_2.M(new vs.l[]{new vs.l("com.whatsapp", "whatsapp"), new vs.l("com.whatsapp.w4b", "whatsapp"), new vs.l("org.telegram.messenger", "telegram"), new vs.l("org.telegram.messenger.web", "telegram"), new vs.l("org.thunderdog.challegram", "telegram"), new vs.l("jp.naver.line.android", "line"), new vs.l("com.facebook.katana", "facebook"), new vs.l("com.facebook.lite", "facebook"), new vs.l("com.facebook.orca", "messenger"), new vs.l("com.instagram.android", "instagram"), new vs.l("com.twitter.android", "x"), new vs.l("com.google.android.gm", "email"), new vs.l("com.microsoft.office.outlook", "email"), new vs.l("com.android.email", "email"), new vs.l("com.google.android.apps.messaging", "sms"), new vs.l("com.android.mms", "sms"), new vs.l("com.samsung.android.messaging", "sms"), new vs.l("org.thoughtcrime.securesms", "signal"), new vs.l("com.kakao.talk", "kakao")});


}
