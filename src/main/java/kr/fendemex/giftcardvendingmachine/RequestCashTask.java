/*
 * Sends an exchange request to the server for the signed-in user. It issues a GET carrying the
 * access token from "prefs", then shows the server's message in a dialog that cannot be cancelled.
 * A reply with code 200 replaces activity.cash with the returned point balance and refreshes
 * cashText; any other code only shows the message. ExchangeConfirmListener starts this task after
 * checking the local balance.
 */
package kr.fendemex.giftcardvendingmachine;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

final class RequestCashTask extends AsyncTask<Void, Void, String> {
    final MainActivity activity;

    RequestCashTask(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Every Exception is caught, so any failure returns the text gathered so far, often "".
     */
    private String requestCash() {
        String result = "";
        try {
            SharedPreferences sharedPreferences = activity.getSharedPreferences("prefs", Context.MODE_PRIVATE);

            URL url = new URL("https://api.example/app/request_cash.php?" +
                    "access_token=" + URLEncoder.encode(sharedPreferences.getString("access_token", ""), "UTF-8"));
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.setDoInput(true);

            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
            String buffer = "";
            while ((buffer = bufferedReader.readLine()) != null) result += buffer;
            bufferedReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected final String doInBackground(Void ... voids) {
        return this.requestCash();
    }

    @Override
    protected final void onPreExecute() {
        // A new progress dialog is opened only when the current one is not showing; a dialog
        // already on screen is reused and dismissed in onPostExecute.
        if (this.activity.progressDialog.isShowing() == false)
            this.activity.progressDialog = ProgressDialog.show(activity, "",
                    this.activity.getString(R.string.please_wait));
    }

    @Override
    protected final void onPostExecute(String jsonString) {
        this.activity.progressDialog.dismiss();
        JSONObject jsonObject = new JSONObject();
        try {
            // A parse failure or a missing code or message key skips the result dialog entirely;
            // only the progress dialog closes.
            jsonObject = new JSONObject(jsonString);
            int code = jsonObject.getInt("code");
            String message = jsonObject.getString("message");

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.activity);
            alertDialogBuilder.setMessage(message);
            // Not cancellable, so the dialog closes only through its confirm button.
            alertDialogBuilder.setCancelable(false);
            if (code != 200) {
                alertDialogBuilder.setPositiveButton(R.string.confirm,
                        new CashErrorDismissListener(this));
            } else {
                // The local balance is replaced by the server's value, not reduced by requirePoint.
                this.activity.cash = jsonObject.getInt("point");
                // Shows the new balance with grouping separators, e.g. 12345 as "12,345".
                this.activity.cashText.setText(String.format("%,d", this.activity.cash));
                alertDialogBuilder.setPositiveButton(R.string.confirm,
                        new CashSuccessDismissListener(this));
            }
            alertDialogBuilder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
