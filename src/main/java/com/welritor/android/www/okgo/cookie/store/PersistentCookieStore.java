/*
 * Persists cookies in a private SharedPreferences file, one entry per domain, path and name,
 * storing the origin URL and the cookie text. loadForRequest re-parses every entry, deletes those
 * that fail to parse or have expired, and returns the ones matching the URL.
 */
package com.welritor.android.www.okgo.cookie.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.welritor.android.ApplicationLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * Cookies kept in the app's preferences, so that they outlive the process.
 */
public class PersistentCookieStore implements CookieJar {

    /**
     * Read when the store is constructed, so ApplicationLoader.applicationContext must be set
     * before then.
     */
    private final SharedPreferences preferences =
            ApplicationLoader.applicationContext.getSharedPreferences("http_cookies", Context.MODE_PRIVATE);

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        SharedPreferences.Editor editor = preferences.edit();
        for (Cookie cookie : cookies) {
            // The origin is kept with the cookie, as a host-only cookie's text names no domain.
            editor.putString(cookie.domain() + cookie.path() + "|" + cookie.name(),
                    "http://" + cookie.domain() + cookie.path() + "\n" + cookie);
        }
        editor.apply();
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        SharedPreferences.Editor editor = preferences.edit();
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            String[] parts = String.valueOf(entry.getValue()).split("\n", 2);
            HttpUrl origin = HttpUrl.parse(parts[0]);
            Cookie cookie = origin == null || parts.length < 2 ? null : Cookie.parse(origin, parts[1]);
            // A cookie with no expiry parses to the farthest possible date, so it too is kept
            // across runs.
            if (cookie == null || cookie.expiresAt() < System.currentTimeMillis()) {
                editor.remove(entry.getKey());
            } else if (cookie.matches(url)) {
                result.add(cookie);
            }
        }
        editor.apply();
        return result;
    }
}
