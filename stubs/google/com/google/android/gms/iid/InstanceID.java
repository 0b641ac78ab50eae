/*
 * Stand-in for Google's instance ID (a push registration service that can't be had here), under
 * the names the app calls: getInstance(Context) gives the instance, subtype is its subtype,
 * appVersion the app's version, store the token store (kept in the app's preferences), and
 * getToken(sender, scope, extras) issues a token.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.UUID;

public class InstanceID {
    public static Store store;
    public static String appVersion;
    public final String subtype = "";

    public static InstanceID getInstance(Context context) {
        store = new Store(context.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE));
        try {
            appVersion = String.valueOf(context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (Exception ex) {
            appVersion = "0";
        }
        return new InstanceID();
    }

    public String getToken(String authorizedEntity, String scope, Bundle extras) {
        return UUID.randomUUID().toString().replace("-", "") + ":" + authorizedEntity;
    }

    public static class Store {
        final SharedPreferences prefs;

        Store(SharedPreferences prefs) {
            this.prefs = prefs;
        }

        public String get(String key) {
            return prefs.getString(key, null);
        }

        public String getToken(String subtype, String authorizedEntity, String scope) {
            return prefs.getString(subtype + "|" + authorizedEntity + "|" + scope, null);
        }

        public void putToken(String subtype, String authorizedEntity, String scope, String token, String appVersion) {
            prefs.edit()
                    .putString(subtype + "|" + authorizedEntity + "|" + scope, token)
                    .putString("appVersion", appVersion)
                    .putString("lastToken", String.valueOf(System.currentTimeMillis() / 1000))
                    .commit();
        }
    }
}
