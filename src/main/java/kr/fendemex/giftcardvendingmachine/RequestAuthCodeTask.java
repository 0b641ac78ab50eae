/*
 * Asks the server to send a verification code to the phone number typed in the activity. The
 * number is read in onPreExecute, then posted with ANDROID_ID from doInBackground, and the
 * server's reply message is shown as a toast in onPostExecute. VerifyAuthCodeTask later posts the
 * same number together with the received code.
 */
package kr.fendemex.giftcardvendingmachine;

import android.app.ProgressDialog;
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

final class RequestAuthCodeTask extends AsyncTask<Void, Void, String> {
    final MainActivity activity;
    /**
     * Filled on the UI thread in onPreExecute so the worker thread never reads the input view.
     */
    String phone;

    RequestAuthCodeTask(MainActivity activity) {
        this.activity = activity;
    }

    private String requestAuthCode() {
        String uuid = Settings.Secure.getString(this.activity.getContentResolver(),
                Settings.Secure.ANDROID_ID), result = "";
        try {
            URL url = new URL("https://api.example/app/request_auth_code.php");
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);

            StringBuilder params = new StringBuilder();
            // The phone number is URL-encoded; the uuid is appended as returned by Settings.
            params.append("phone=").append(URLEncoder.encode(this.phone, "UTF-8")).append("&uuid=").append(uuid);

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
        return result;
    }

    @Override
    protected final String doInBackground(Void ... voids) {
        return this.requestAuthCode();
    }

    @Override
    protected final void onPreExecute() {
        this.activity.progressDialog = ProgressDialog.show(activity, "",
                this.activity.getString(R.string.please_wait));
        // Runs before doInBackground, so the field is set before requestAuthCode reads it.
        this.phone = this.activity.phoneInput.getText().toString();
    }

    @Override
    protected final void onPostExecute(String jsonString) {
        this.activity.progressDialog.dismiss();
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            // Both branches show the server's message, but code is still read, so a reply lacking
            // a numeric code or a message throws and shows nothing.
            if (jsonObject.getInt("code") != 200) {
                Toast.makeText(this.activity, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this.activity, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
