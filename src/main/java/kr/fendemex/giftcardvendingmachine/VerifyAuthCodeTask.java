/*
 * Checks a phone verification code with the server and, on success, starts sign-in with the
 * returned token. onPreExecute shows the progress dialog and copies the phone and code fields on
 * the UI thread. doInBackground posts them URL-encoded together with ANDROID_ID, and onPostExecute
 * parses the JSON reply. Code 200 calls activity.startLogin("phone", token) and hides the
 * keyboard; any other code shows the server's message.
 */
package kr.fendemex.giftcardvendingmachine;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

final class VerifyAuthCodeTask extends AsyncTask<Void, Void, String> {
    final MainActivity activity;
    /**
     * Copied from the input views in onPreExecute so that verifyAuthCode, on the worker thread,
     * reads only these strings.
     */
    String phone, code;

    VerifyAuthCodeTask(MainActivity activity) {
        this.activity = activity;
    }

    private String verifyAuthCode() {
        String uuid = Settings.Secure.getString(this.activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        String result = "";
        try {
            URL url = new URL("https://api.example/app/auth_code.php");
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);

            StringBuilder params = new StringBuilder();
            // getText().toString() never yields null, so both encode calls always get a string,
            // possibly "".
            params.append("phone=").append(URLEncoder.encode(this.phone, "UTF-8"))
                    .append("&code=").append(URLEncoder.encode(this.code, "UTF-8"))
                    .append("&uuid=").append(uuid);

            OutputStream outputStream = httpURLConnection.getOutputStream();
            outputStream.write(params.toString().getBytes());
            outputStream.flush();
            outputStream.close();

            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
            String buffer = "";
            while ((buffer = bufferedReader.readLine()) != null) result += buffer;
            bufferedReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // After an IOException this is "" or partial text, and the JSON parse in onPostExecute
        // then fails silently.
        return result;
    }

    @Override
    protected final String doInBackground(Void... voids) {
        return this.verifyAuthCode();
    }

    @Override
    protected final void onPreExecute() {
        this.activity.progressDialog = ProgressDialog.show(activity, "",
                this.activity.getString(R.string.please_wait));
        this.phone = this.activity.phoneInput.getText().toString();
        this.code = this.activity.authCodeInput.getText().toString();
    }

    @Override
    protected final void onPostExecute(String jsonString) {
        this.activity.progressDialog.dismiss();
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject.getInt("code") != 200) {
                Toast.makeText(this.activity, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
            } else {
                // The keyboard is hidden only on this branch; after a rejected code it stays open.
                this.activity.startLogin("phone", jsonObject.getString("access_token"));

                InputMethodManager inputMethodManager = (InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // authCodeInput's window token identifies which window's soft keyboard to close.
                inputMethodManager.hideSoftInputFromWindow(this.activity.authCodeInput.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
