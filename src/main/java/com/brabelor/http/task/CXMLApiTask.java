/*
 * Runs one XML API call off the main thread and hands the outcome to a listener on the main
 * thread. doInBackground checks connectivity, builds the request from the given params, posts it
 * with a fresh Apache HTTP client and parses the reply into a new CXMLApiParams, turning each
 * failure into a CXMLApiError with its own code instead of throwing. onPostExecute marks the task
 * finished, shows an alert for failures when an Activity was given, and calls the listener. The
 * task registers itself with CXMLApiTaskManager and refuses to start while that manager reports a
 * task running.
 */
package com.brabelor.http.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.brabelor.http.execption.ParsingException;
import com.brabelor.http.util.RedLog;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;

public class CXMLApiTask extends AsyncTask<CXMLApiParams, Void, CXMLApiParams> {
    private static final String TAG = "CXMLApiTask";
    /**
     * Used for both the connect and the socket read timeout, in milliseconds.
     */
    private final int TIME_OUT = 10000; // 10초.

    private onXMLApiResultListener mListener = null;
    /**
     * volatile because doInBackground writes it on a worker thread and onPostExecute on the main
     * thread, while getTaskStatus may be read from either.
     */
    private volatile AsyncTask.Status mTaskStatus;
    private Context mContext;
    /**
     * Set only by the two-argument constructor; while it is null no alert dialog is shown.
     */
    private Activity act;

    public CXMLApiTask(Context context) {
        mContext = context;
    }

    public CXMLApiTask(Activity activity, Context context) {
        mContext = context;
        act = activity;
    }

    /**
     * Needs a context that can host a dialog, and confirming the dialog kills the whole app
     * process.
     */
    private void AlertNetwork() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("\ub124\ud2b8\uc6cc\ud06c\uc9c0\uc5f0");
        builder.setMessage("\ud604\uc7ac \uc11c\ubc84 \uc5f0\uacb0\uc774 \uc6d0\ud65c\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4. \uc7a0\uc2dc\ud6c4 \ub2e4\uc2dc \uc2dc\ub3c4\ud574\uc8fc\uc138\uc694.");
        builder.setPositiveButton("\ud655\uc778",

                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                });
        builder.show();
    }

    private DefaultHttpClient mConnection;

    @Override
    protected CXMLApiParams doInBackground(CXMLApiParams... params) {
        mTaskStatus = AsyncTask.Status.RUNNING;

        // Registers this task with the manager whose isTaskRunning check gates onPreExecute.
        CXMLApiTaskManager.setTask(this);

        RedLog.v("params length " + params.length);
        CXMLApiParams receiveParam = null;
        // Exactly one params object is accepted; any other count yields error 9999 with function
        // none.
        if (params.length != 1) {
            receiveParam = new CXMLApiError(9999, "none");
            return receiveParam;
        }

        CXMLApiParams param = params[0];
        if (mContext != null) {

            // No active or connecting network gives error 8000 without sending anything; with a
            // null context the check is skipped.
            if (isOnline() == false) {
                receiveParam = new CXMLApiError(8000, param.mFunction);
                return receiveParam;
            }

        }

        try {
            HttpUriRequest req = null;

            RedLog.v("NetWork Start!!");

            req = param.makeRequestRes();

            RedLog.v("network send " + param.getClass().getSimpleName());

            // Stores the final URL on the request object, where it stays readable after the call.
            param.mUrl = req.getURI().toASCIIString();
            RedLog.v("network detail uri " + req.getURI().toASCIIString());
            mConnection = new DefaultHttpClient();
            // Turns off the Expect: 100-continue handshake so the body goes out together with the
            // headers.
            mConnection.getParams().setParameter("http.protocol.expect-continue", false);
            mConnection.getParams().setParameter("http.connection.timeout", TIME_OUT);
            mConnection.getParams().setParameter("http.socket.timeout", TIME_OUT);

            HttpResponse response = mConnection.execute(req);

            RedLog.v("network received " + param.getClass().getSimpleName());
            RedLog.v("network parsing start " + param.getClass().getSimpleName());

            HttpEntity entity = response.getEntity();

            // A fresh object keeps reply values apart from the request parameters, which would
            // otherwise share mParams; copying the function name lets isFunction work on the
            // result.
            receiveParam = new CXMLApiParams();
            receiveParam.mFunction = param.mFunction;
            receiveParam.parsorRes(entity);

            mConnection.getConnectionManager().shutdown();

            RedLog.v("network parsing end " + receiveParam.getClass().getSimpleName());
            RedLog.v(" " + receiveParam.toString());

        } catch (ConnectTimeoutException connectionException) {
            // Error codes by cause: 9995 connect timeout, 9996 read timeout, 9997 unknown host,
            // 9998 parse failure, 9999 anything else; the specific catches must stay before the
            // Exception catch.
            connectionException.printStackTrace();
            RedLog.e(TAG + connectionException.toString());
            receiveParam = new CXMLApiError(9995, param.mFunction);

        } catch (SocketTimeoutException ste) {
            ste.printStackTrace();
            RedLog.e(TAG + ste.toString());
            if (mContext != null) {
                // The toast is posted to the main looper because this catch runs on the worker
                // thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, "\ud604\uc7ac \uc11c\ubc84 \uc5f0\uacb0\uc774 \uc6d0\ud65c\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4. \uc7a0\uc2dc\ud6c4 \ub2e4\uc2dc \uc2dc\ub3c4\ud574\uc8fc\uc138\uc694", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            receiveParam = new CXMLApiError(9996, param.mFunction);

        } catch (UnknownHostException eu) {
            eu.printStackTrace();
            RedLog.e(TAG + eu.toString());
            receiveParam = new CXMLApiError(9997, param.mFunction);
        } catch (ParsingException e) {
            e.printStackTrace();

            RedLog.e(TAG + e.toString());
            receiveParam = new CXMLApiError(9998, param.mFunction);
        } catch (Exception e) {
            e.printStackTrace();

            RedLog.e(TAG + e.toString());

            receiveParam = new CXMLApiError(9999, param.mFunction);
        }

        return receiveParam;
    }

    public Status getTaskStatus() {
        return mTaskStatus;
    }

    /**
     * A network that is still connecting counts as online, so the request may yet fail on the
     * timeouts.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();

        if (netInfo != null && netInfo.isConnectedOrConnecting())
            return true;
        else
            return false;

    }

    /**
     * Looks only at the mobile network type and ignores Wi-Fi; isOnlineToWifi does the same for
     * Wi-Fi alone.
     */
    public boolean isOnlineToMobile() {
        NetworkInfo info = ((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        if (info != null && info.isConnectedOrConnecting()) {
            RedLog.d("isOnline : TYPE_MOBILE");
            return true;
        } else
            return false;

    }

    public boolean isOnlineToWifi() {

        NetworkInfo info = ((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (info != null && info.isConnectedOrConnecting()) {
            RedLog.d("isOnline : TYPE_WIFI");
            return true;
        } else
            return false;

    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(CXMLApiParams result) {
        super.onPostExecute(result);

        mTaskStatus = AsyncTask.Status.FINISHED;

        if (mListener != null) {
            if (!result.isSuccess()) {

                if (mContext != null) {

                    RedLog.e("\ub124\ud2b8\uc6cc\ud06c \uc5d0\ub7ec!!! code : " + result.mErrorCode);

                    if (act != null)
                        AlertNetwork();
                }
            }
            mListener.onXMLApiResultEvent(result);
        }
    }

    @Override
    protected void onPreExecute() {
        // When the manager reports a running task this one is cancelled before doInBackground can
        // run; AsyncTask then calls onCancelled instead of onPostExecute, so the listener hears
        // nothing.
        if (CXMLApiTaskManager.isTaskRunning()) {
            cancel(true);
        } else {
            super.onPreExecute();
        }

    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
    }

    /**
     * Read only in onPostExecute; without a listener the result is dropped.
     */
    public void setOnNetResultListener(onXMLApiResultListener listener) {
        mListener = listener;
    }

    public interface onXMLApiResultListener {
        void onXMLApiResultEvent(CXMLApiParams params);
    }

}
