/*
 * Stand-in for Google's instance ID (a push registration service that can't be had here), under
 * the names the app calls: b(Context) gives the instance, e is its subtype, g the app's version,
 * c the token store (kept in the app's preferences), and a(sender, scope, extras) issues a token.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.UUID;

public class a {
    public static Store c;
    public static String g;
    public final String e = "";

    public static a b(Context context) {
        c = new Store(context.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE));
        try {
            g = String.valueOf(context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (Exception ex) {
            g = "0";
        }
        return new a();
    }

    public String a(String sender, String scope, Bundle extras) {
        return UUID.randomUUID().toString().replace("-", "") + ":" + sender;
    }

    public static class Store {
        final SharedPreferences prefs;

        Store(SharedPreferences prefs) {
            this.prefs = prefs;
        }

        public String a(String key) {
            return prefs.getString(key, null);
        }

        public String a(String subtype, String sender, String scope) {
            return prefs.getString(subtype + "|" + sender + "|" + scope, null);
        }

        public void a(String subtype, String sender, String scope, String token, String appVersion) {
            prefs.edit()
                    .putString(subtype + "|" + sender + "|" + scope, token)
                    .putString("appVersion", appVersion)
                    .putString("lastToken", String.valueOf(System.currentTimeMillis() / 1000))
                    .commit();
        }
    }
}
