/*
 * Builds a plain-text environment summary for export, one item per line: package name, version
 * name and code, Android release and API level, device maker and model, the WebView package, and a
 * fixed closing note. Each platform lookup is wrapped, so a throw turns into a fallback text
 * instead of aborting the summary.
 */
package app.diagnostics2;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.webkit.WebView;

import app.cursor.CursorColumns;

import app.result.Results;

import kotlin.collections.CollectionsKt;

import app.state.CommonUtils;

import app.text2.TextUtils2;

public abstract class DiagnosticsInfo {

    public static String buildSummary(Application application) {
        PackageInfo webViewPackage = null;
        PackageInfo packageInfo;
        Object result;
        try {
            result = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
        } catch (Throwable throwable) {
            result = Results.failure(throwable);
        }
        if (!(result instanceof kotlin.Result.Failure)) {
            packageInfo = (PackageInfo) result;
        } else {
            packageInfo = null;
        }
        // WebView.getCurrentWebViewPackage exists only from API 26, so older devices always fall
        // through to the fallback text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Object obj;
            try {
                obj = WebView.getCurrentWebViewPackage();
            } catch (Throwable throwable) {
                obj = Results.failure(throwable);
            }
            if (!(obj instanceof kotlin.Result.Failure)) {
                webViewPackage = (PackageInfo) obj;
            }
        }
        String versionName;
        if (packageInfo == null || (versionName = packageInfo.versionName) == null) {
            versionName = "unavailable";
        }
        String webView;
        // Joins the WebView package name and version with a space; a missing package or a null
        // join result uses the fixed fallback text.
        if (webViewPackage == null || (webView = CursorColumns.joinThree(webViewPackage.packageName, " ", webViewPackage.versionName)) == null) {
            webView = "unavailable (系统未提供或版本不支持)";
        }
        // Items are joined with "\n", with an empty prefix and suffix and a limit of -1, so
        // nothing is truncated. A missing PackageInfo prints "version=unavailable (unavailable)";
        // otherwise the line reads like "version=2.1 (21)".
        return CollectionsKt.joinToString(CommonUtils.listOfElements(new String[]{com.google.android.gms.internal.play_billing.g0_2.l("App=", application.getPackageName()), "version=" + versionName + " (" + String.valueOf(packageInfo != null ? Integer.valueOf(packageInfo.versionCode) : "unavailable") + ")", "Android=" + Build.VERSION.RELEASE + " API" + Build.VERSION.SDK_INT, TextUtils2.concatFour("device=", Build.MANUFACTURER, " ", Build.MODEL), "WebView=".concat(webView), "环境摘要采集于导出时；不包含硬件唯一标识。"}), "\n", "", "", -1, "...", null);
    }
}
