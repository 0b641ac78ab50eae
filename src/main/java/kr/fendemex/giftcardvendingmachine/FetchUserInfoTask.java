/*
 * Refreshes the signed-in user's points from the server. doInBackground sends a GET carrying the
 * access token that AuthorizeTask saved in "prefs", and onPostExecute parses the JSON reply on the
 * UI thread. Code 200 updates the activity's email, requirePoint, cash and totalCash and calls
 * showSignedIn; any other code shows the server's message as a toast.
 */
package kr.fendemex.giftcardvendingmachine;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

final class FetchUserInfoTask extends AsyncTask<Void, Void, String> {
    final MainActivity activity;

    FetchUserInfoTask(MainActivity activity) {
        this.activity = activity;
    }

    private String fetchUserInfo() {
        SharedPreferences sharedPreferences = this.activity.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        String result = "";
        try {
            // With no stored token the default "" is encoded, so the parameter is sent empty.
            URL url = new URL("https://api.example/app/myinfo.php?access_token="
                    + URLEncoder.encode(sharedPreferences.getString("access_token", ""), "UTF-8"));
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.setDoInput(true);

            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
            String buffer = "";
            while ((buffer = bufferedReader.readLine()) != null) result += buffer;
            bufferedReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected final String doInBackground(Void... voids) {
        return this.fetchUserInfo();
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
            // An empty or non-JSON reply throws here and is caught below, so the only visible
            // effect is the closed dialog.
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject.getInt("code") != 200) {
                Toast.makeText(this.activity, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
            } else {
                this.activity.email = jsonObject.getString("admin_email");
                this.activity.requirePoint = jsonObject.getInt("require_point");
                // Top-level keys are read first because jsonObject is replaced by the nested data
                // object here.
                jsonObject = jsonObject.getJSONObject("data");
                // Unlike AuthorizeTask, this path leaves "prefs" and userId untouched; only
                // balances and the admin fields change.
                this.activity.cash = jsonObject.getInt("point");
                this.activity.totalCash = jsonObject.getInt("total_point");
                this.activity.showSignedIn();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
