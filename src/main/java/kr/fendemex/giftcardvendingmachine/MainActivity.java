/*
 * Entry screen that switches between a sign-in layout and a signed-in layout showing two point
 * totals. Sign-in goes either through the phone auth-code tasks or through a Google sign-in
 * result, whose ID token is handed to AuthorizeTask. A stored access_token restores userId and
 * starts loading points at once. Two receivers are tied to this activity's create and destroy: a
 * global one for ACTION_CASH_CHANGED and a local one for registrationComplete.
 */
package kr.fendemex.giftcardvendingmachine;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brabelor.lib.BrabelorSession;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * The app's start. Signed out it shows the phone and Google sign-in; signed in it shows the point
 * balance, the exchange and the offerwall where points are earned.
 */
public class MainActivity extends Activity {
    static final String ACTION_CASH_CHANGED = "kr.fendemex.giftcardvendingmachine.ACTION_CASH_CHANGED";

    /**
     * Package-private, so the task and listener classes built with this activity can read and set
     * these fields.
     */
    ProgressDialog progressDialog;
    String email;
    int requirePoint;
    String userId;
    int cash, totalCash;
    EditText phoneInput, authCodeInput;
    TextView cashText;
    GoogleApiClient googleApiClient;

    private TextView totalCashText;
    private View signInLayout, signedInLayout;
    /**
     * Created together with the field, so the same instance is registered in onCreate and
     * unregistered in onDestroy.
     */
    private final BroadcastReceiver cashChangedReceiver = new CashChangedReceiver(this);
    private final BroadcastReceiver tokenSentReceiver = new TokenSentReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        phoneInput = (EditText) findViewById(R.id.phoneInput);
        authCodeInput = (EditText) findViewById(R.id.authCodeInput);
        cashText = (TextView) findViewById(R.id.cashText);
        totalCashText = (TextView) findViewById(R.id.totalCashText);
        signInLayout = findViewById(R.id.signInLayout);
        signedInLayout = findViewById(R.id.signedInLayout);
        googleApiClient = new GoogleApiClient(this);

        findViewById(R.id.requestAuthCodeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new RequestAuthCodeTask(MainActivity.this).execute();
            }
        });
        findViewById(R.id.verifyAuthCodeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new VerifyAuthCodeTask(MainActivity.this).execute();
            }
        });
        findViewById(R.id.googleSignInButton).setOnClickListener(new SignInClickListener(this));
        findViewById(R.id.exchangeButton).setOnClickListener(new ExchangeClickListener(this));
        findViewById(R.id.offerwallButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the current userId to the SDK before opening the offerwall. Without a
                // stored token, and before any task sets it, userId is still null here.
                BrabelorSession.setUserId(userId);
                BrabelorSession.showAdsyncList(MainActivity.this);
            }
        });

        registerReceiver(cashChangedReceiver, new IntentFilter(ACTION_CASH_CHANGED));
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(tokenSentReceiver, new IntentFilter("registrationComplete"));
        // The service's result arrives as the local registrationComplete broadcast, whose receiver
        // is registered just above, before the service starts.
        startService(new Intent(this, RegistrationIntentService.class));

        SharedPreferences sharedPreferences = getSharedPreferences("prefs", Context.MODE_PRIVATE);
        if (sharedPreferences.contains("access_token")) {
            // Only the presence of access_token is checked, so id may still come back null.
            userId = sharedPreferences.getString("id", null);
            loadPoints();
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registrations in onCreate. Unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        unregisterReceiver(cashChangedReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(tokenSentReceiver);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0 with RESULT_OK is read as a sign-in result. Cancelled or other
        // results are ignored.
        if (requestCode != 0 || resultCode != RESULT_OK) return;

        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
        // A failed sign-in result is dropped silently. On success, the account's ID token is
        // passed with authType google.
        if (result.isSuccess()) startLogin("google", result.getSignInAccount().getIdToken());
    }

    final void startLogin(String authType, String accessToken) {
        new AuthorizeTask(this).execute(authType, accessToken);
    }

    final void loadPoints() {
        new FetchUserInfoTask(this).execute();
    }

    final void showSignedIn() {
        signInLayout.setVisibility(View.GONE);
        signedInLayout.setVisibility(View.VISIBLE);
        // %,d groups digits in the default locale, so 1500 shows as 1,500 in an English locale.
        cashText.setText(String.format("%,d", cash));
        totalCashText.setText(String.format("%,d", totalCash));
    }
}
