/*
 * Returns a User-Agent string: the system WebView default when a context is given, or otherwise
 * one built in the same format from Build and Locale values.
 */
package com.ixmerel.tools.util;

import android.content.Context;
import android.os.Build;
import android.webkit.WebSettings;

import java.util.Locale;

public class UserAgentUtils {

    /**
     * 有 context 时取系统 WebView 的 User-Agent；context 为 null 时按本机系统版本、语言和机型拼一个同样格式的。
     */
    public static String getUserAgent(Context context) {
        if (context != null) {
            return WebSettings.getDefaultUserAgent(context);
        }
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage().toLowerCase(Locale.US);
        String country = locale.getCountry();
        // An empty country leaves only the lowercased language, such as "en". With a country the
        // tag becomes "en-us", so both parts are lowercased.
        if (country.length() > 0) {
            language += "-" + country.toLowerCase(Locale.US);
        }
        return "Mozilla/5.0 (Linux; U; Android " + Build.VERSION.RELEASE + "; " + language + "; " + Build.MODEL
                + " Build/" + Build.ID + ") AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1";
    }
}
