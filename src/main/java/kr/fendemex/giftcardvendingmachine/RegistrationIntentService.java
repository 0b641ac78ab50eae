/*
 * Runs on the IntentService worker thread to get a push-messaging registration token and register
 * it with the app server. onHandleIntent reuses a cached token from InstanceID.store when the
 * stored app version matches and the last token is at most a week old; otherwise it asks
 * InstanceID for a new token and caches it. It then calls sendTokenToServer and records the
 * outcome in the default shared preferences under "sentTokenToServer". A local
 * "registrationComplete" broadcast is sent after both success and a caught failure.
 */
package kr.fendemex.giftcardvendingmachine;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class RegistrationIntentService extends IntentService {

    private static final String[] topics = {"global"};

    public RegistrationIntentService() {
        super("RegIntentService");
    }

    /**
     * Returns the installed version code; a NameNotFoundException is rethrown as RuntimeException,
     * which onHandleIntent's catch of Exception turns into a false sentTokenToServer flag.
     */
    private static int getVersionCode(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        String token = "";
        try {
            // Instance ID API
            InstanceID instanceId = InstanceID.getInstance(this);

            String senderId = getString(R.string.gcm_defaultSenderId);
            String scope = "GCM";

            {
                // Token work must not run on the main thread; if it does, this IOException goes to
                // the catch below and the flag is set to false.
                if (Looper.getMainLooper() == Looper.myLooper()) {
                    throw new IOException("MAIN_THREAD");
                }
                // A cached token is reused only for the same app version and for up to a week
                String delegateToken = InstanceID.store.get("appVersion");
                if (delegateToken == null || !delegateToken.equals(InstanceID.appVersion)) {
                    delegateToken = null;
                } else {
                    delegateToken = InstanceID.store.get("lastToken");
                    if (delegateToken == null) {
                        delegateToken = "0";
                    }
                    // Times are in seconds, so 604800 is 7 × 24 × 3600. A missing lastToken
                    // becomes "0", which makes the age the whole epoch time and forces a new
                    // token. A non-numeric value throws NumberFormatException, which is caught
                    // below.
                    if (System.currentTimeMillis() / 1000 - Long.parseLong(delegateToken) <= 604800) {
                        delegateToken = InstanceID.store.getToken(instanceId.subtype, senderId, scope);
                    } else {
                        delegateToken = null;
                    }
                }

                // Token already exists
                if (delegateToken != null) {
                    token = delegateToken;
                } else {
                    Bundle extras = new Bundle();
                    // The extras bundle is freshly created and empty, so async and jwt are both
                    // false and any non-null token gets cached.
                    boolean async = (extras.getString("ttl") != null);
                    boolean jwt = "jwt".equals(extras.getString("type"));

                    token = instanceId.getToken(senderId, scope, extras);
                    Log.w("InstanceID", "token received");

                    if (token != null && !async && !jwt) {
                        InstanceID.store.putToken(instanceId.subtype, senderId, scope, token,
                                InstanceID.appVersion);
                    }
                }
            }

            Log.i("RegIntentService", "GCM Registration Token received");

            // Send the token to the app server
            sendTokenToServer(token);

            // No exception occurred, so the token was sent to the server
            sharedPreferences.edit().putBoolean("sentTokenToServer", true).apply();
        } catch (Exception e) {
            // Mark the token as not sent
            sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
        }

        // Notify the app that registration has finished
        Intent registrationComplete = new Intent("registrationComplete");
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    /**
     * Skips the network call when the token equals the one last sent, kept in "prefs" rather than
     * the default preferences; this early return still counts as success in onHandleIntent.
     */
    private void sendTokenToServer(String token) throws IOException {
        SharedPreferences sharedPreferences = getSharedPreferences("prefs", MODE_PRIVATE);
        if (sharedPreferences.getString("gcm_token", "").equals(token)) return;

        URL url = new URL("https://api.example/app/gcm.php");
        HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
        httpURLConnection.setRequestMethod("POST");
        httpURLConnection.setDoInput(true);
        httpURLConnection.setDoOutput(true);

        String uuid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        Context context = getApplicationContext();

        StringBuilder params = new StringBuilder();
        params.append("uuid=").append(uuid)
                .append("&appname=").append(getString(R.string.app_name))
                .append("&appversion=").append(getVersionCode(context))
                .append("&devicetoken=").append(token)
                .append("&devicemodel=").append(Build.MODEL)
                .append("&deviceversion=").append(Build.VERSION.RELEASE)
                .append("&package=").append(context.getPackageName())
                .append("&access_token=").append(URLEncoder.encode(sharedPreferences.getString("access_token", ""), "UTF-8"));

        OutputStream outputStream = httpURLConnection.getOutputStream();
        outputStream.write(params.toString().getBytes());
        outputStream.flush();
        outputStream.close();

        // getInputStream throws IOException on an HTTP error status, so only a successful response
        // reaches the caching below; the body is read to the end but not parsed.
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
        String buffer = "", result = "";
        while ((buffer = bufferedReader.readLine()) != null) result += buffer;
        bufferedReader.close();

        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
        // The token is recorded only after a successful exchange, so after a failed send the
        // comparison at the top will not match and the next run sends again.
        sharedPreferencesEditor.putString("gcm_token", token);
        sharedPreferencesEditor.commit();
    }
}
