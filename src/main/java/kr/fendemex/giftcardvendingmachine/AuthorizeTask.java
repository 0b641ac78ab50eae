/*
 * Signs the device in with the server. doInBackground posts an auth type, a URL-encoded access
 * token and the device's ANDROID_ID to the authorize endpoint and returns the raw reply.
 * onPostExecute then parses that reply as JSON on the UI thread. A reply with code 200 saves the
 * returned token, auth type, user id and nickname to the private "prefs" file, fills the
 * activity's email, point and user fields, and calls showSignedIn; any other code shows the
 * server's message as a toast. A progress dialog kept in activity.progressDialog covers the whole
 * request.
 */
package kr.fendemex.giftcardvendingmachine;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.provider.Settings;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

final class AuthorizeTask extends AsyncTask<String, Void, String> {
    final MainActivity activity;

    AuthorizeTask(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * params must hold at least two entries, the auth type then the token, and params[1] must not
     * be null, because only IOException is caught here.
     */
    private String authorize(String ... params) {
        String uuid = Settings.Secure.getString(this.activity.getContentResolver(),
                Settings.Secure.ANDROID_ID), result = "";

        try {
            URL url = new URL("https://api.example/app/authorize.php");
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);

            StringBuilder builder = new StringBuilder();
            builder.append("auth_type=").append(params[0])
                    .append("&access_token=").append(URLEncoder.encode(params[1], "UTF-8"))
                    .append("&uuid=").append(uuid);

            OutputStream outputStream = httpURLConnection.getOutputStream();
            // getBytes uses the platform default charset to encode the form body.
            outputStream.write(builder.toString().getBytes());
            outputStream.flush();
            outputStream.close();

            BufferedReader br = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
            String buffer = "";
            while ((buffer = br.readLine()) != null) result += buffer;
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected final String doInBackground(String... params) {
        return this.authorize(params);
    }

    @Override
    protected final void onPreExecute() {
        this.activity.progressDialog = ProgressDialog.show(activity, "",
                this.activity.getString(R.string.please_wait));
    }

    @Override
    protected final void onPostExecute(String jsonString) {
        this.activity.progressDialog.dismiss();
        try {
            // An empty reply, such as "" after a network failure, makes this throw JSONException;
            // the catch below absorbs it, so the user only sees the dialog close.
            JSONObject jsonObject = new JSONObject(jsonString);

            if (jsonObject.getInt("code") != 200) {
                Toast.makeText(this.activity, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
            } else {
                SharedPreferences sharedPreferences = this.activity.getSharedPreferences("prefs", Context.MODE_PRIVATE);
                SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();

                this.activity.email = jsonObject.getString("admin_email");
                this.activity.requirePoint = jsonObject.getInt("require_point");
                // email and requirePoint are read before jsonObject is switched to the nested data
                // object, after which the top-level keys are no longer reachable through it.
                jsonObject = jsonObject.getJSONObject("data");

                sharedPreferencesEditor.putString("access_token", jsonObject.getString("access_token"));
                sharedPreferencesEditor.putString("auth_type", jsonObject.getString("auth_type"));
                sharedPreferencesEditor.putString("id", jsonObject.getString("offerwall_user_id"));
                sharedPreferencesEditor.putString("nickname", jsonObject.getString("nickname"));
                // commit writes synchronously, so the token is stored before showSignedIn runs; a
                // missing data key throws before this line and nothing is saved, though email and
                // requirePoint are already set.
                sharedPreferencesEditor.commit();

                this.activity.userId = jsonObject.getString("offerwall_user_id");
                this.activity.cash = jsonObject.getInt("point");
                this.activity.totalCash = jsonObject.getInt("total_point");
                this.activity.showSignedIn();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
