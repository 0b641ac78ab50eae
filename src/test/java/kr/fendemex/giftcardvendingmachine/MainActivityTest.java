/*
 * Drives MainActivity against the gift card server: phone-code and Google sign-in, reopening while
 * signed in, refreshing the balance on a broadcast, exchanging points, push token registration and
 * the offerwall. The sign-in helpers take the pending code straight from Servers.giftCardApi and
 * wait for signedInLayout. Tests change a balance by rewriting the server's data file between
 * requests.
 */
package kr.fendemex.giftcardvendingmachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.brabelor.lib.AdsyncDetail;

import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.Servers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {

    private MainActivity signInWithPhone() {
        // 01012345678 is the phone account that shows 12,000 points after sign-in.
        return signInWithPhone("01012345678");
    }

    private MainActivity signInWithPhone(String phone) {
        MainActivity activity = device.launch(MainActivity.class);
        type(R.id.phoneInput, phone);
        click(R.id.requestAuthCodeButton);
        assertTrue(toastShown("인증번호를 발송했습니다."));

        // pendingCode returns the code that the request above made the server issue for this
        // number.
        type(R.id.authCodeInput, Servers.giftCardApi.pendingCode(phone));
        click(R.id.verifyAuthCodeButton);
        // signedInLayout shows only after verification is answered, so the helper waits before
        // returning.
        assertTrue(device.runUntil(() -> activity.findViewById(R.id.signedInLayout).isShown(), 10000));
        return activity;
    }

    private void setPoints(String account, int point) throws Exception {
        // Rewrites the account's point line, with (?m)^...$ anchoring the match to one whole line.
        // For example, a line phone.01012345678.point=12000 becomes phone.01012345678.point=20000.
        // The account name goes into the regex unescaped, so its dots match any character.
        String data = Files.readString(Servers.giftCardApi.dataFile())
                .replaceAll("(?m)^" + account + "\\.point=.*$", account + ".point=" + point);
        Files.writeString(Servers.giftCardApi.dataFile(), data);
    }

    @Test
    public void phoneCodeSignsInAndShowsBalance() {
        MainActivity activity = signInWithPhone();
        // Both amounts carry thousands separators: 12,000 for the current balance and 30,000 for
        // the total.
        assertEquals("12,000", text(R.id.cashText));
        assertEquals("30,000", text(R.id.totalCashText));
        // The server's user id is kept under id in the prefs file.
        assertEquals("u1001", activity.getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("id", null));
    }

    @Test
    public void phoneNumberInInternationalFormSignsIn() {
        // The +82 form signs in but lands on an account with 0 points, not the 12,000 of the 010
        // form.
        signInWithPhone("+821012345678");
        assertEquals("0", text(R.id.cashText));
    }

    @Test
    public void wrongCodeShowsServerMessageAndStaysSignedOut() {
        MainActivity activity = device.launch(MainActivity.class);
        type(R.id.phoneInput, "01012345678");
        // No code was requested first; the server rejects 000000, and the toast shows its message.
        type(R.id.authCodeInput, "000000");
        click(R.id.verifyAuthCodeButton);
        assertTrue(toastShown("인증번호가 올바르지 않습니다."));
        assertTrue(activity.findViewById(R.id.signInLayout).isShown());
        // A failed verification must leave no access_token stored.
        assertFalse(activity.getSharedPreferences("prefs", Context.MODE_PRIVATE).contains("access_token"));
    }

    @Test
    public void googleSignInCreatesAccountAndSignsIn() {
        MainActivity activity = device.launch(MainActivity.class);
        click(R.id.googleSignInButton);
        // The sign-in Intent is captured, not run. receiveResult answers with a token under
        // KEY_AUTHTOKEN, which GoogleSignInApi reads back as the account's id token.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_AUTHTOKEN, "google-account-1"));
        assertTrue(device.runUntil(() -> activity.findViewById(R.id.signedInLayout).isShown(), 10000));
        assertEquals("0", text(R.id.cashText));
        // A new account starts at 0 points, and auth_type records how the user signed in.
        assertEquals("google", activity.getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("auth_type", null));
    }

    @Test
    public void signedInStartAndCashChangedBroadcastRefreshBalance() throws Exception {
        signInWithPhone();
        // Tearing the first activity down by hand makes the relaunch rely only on what sign-in
        // saved.
        device.activities.remove(0).pause().stop().destroy();

        MainActivity restarted = device.launch(MainActivity.class);
        assertTrue(device.runUntil(() -> restarted.findViewById(R.id.signedInLayout).isShown(), 10000));
        assertEquals("12,000", text(R.id.cashText));

        // The changed file is seen only when the app asks again. The ACTION_CASH_CHANGED broadcast
        // makes it refetch, so cashText turns to 20,000.
        setPoints("phone.01012345678", 20000);
        restarted.sendBroadcast(new Intent(MainActivity.ACTION_CASH_CHANGED));
        assertTrue(device.runUntil(() -> text(R.id.cashText).equals("20,000"), 10000));
    }

    @Test
    public void exchangeWithEnoughPointsLowersBalance() {
        signInWithPhone();
        click(R.id.exchangeButton);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The exchange costs 5,000 points, so confirming takes the balance from 12,000 to 7,000.
        assertEquals("5,000 포인트를 기프트카드로 교환하시겠습니까?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(device.runUntil(() -> text(R.id.cashText).equals("7,000"), 10000));
        AlertDialog result = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("기프트카드 교환 신청이 완료되었습니다.", shadowOf(result).getMessage().toString());
    }

    @Test
    public void exchangeWithoutEnoughPointsShowsLackOfPoints() throws Exception {
        // 4,999 is one point under the 5,000 price, and it is set before sign-in so the displayed
        // balance already matches. The exchange is refused and the balance stays.
        setPoints("phone.01012345678", 4999);
        signInWithPhone();
        click(R.id.exchangeButton);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(toastShown("포인트가 부족합니다."));
        assertEquals("4,999", text(R.id.cashText));
    }

    @Test
    public void pushRegistrationPostsTokenAndReusesIt() {
        MainActivity activity = device.launch(MainActivity.class);
        SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(activity);
        // sentTokenToServer in the default prefs turns true once the token is posted. The token
        // itself sits under gcm_token and must be among the server's device tokens.
        assertTrue(device.runUntil(() -> defaults.getBoolean("sentTokenToServer", false), 10000));
        String token = activity.getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("gcm_token", null);
        assertNotNull(token);
        assertTrue(Servers.giftCardApi.deviceTokens.containsValue(token));

        // A second run within the week takes the cached token.
        assertTrue(device.runUntil(() -> device.running(RegistrationIntentService.class) == null, 10000));
        activity.startService(new Intent(activity, RegistrationIntentService.class));
        assertTrue(device.runUntil(() -> device.running(RegistrationIntentService.class) == null, 10000));
        // InstanceID.getToken returns a random value on each call, so an unchanged token shows the
        // second run took the cached one.
        assertEquals(token, activity.getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("gcm_token", null));
    }

    @Test
    public void offerwallOpensForSignedInUser() {
        signInWithPhone();
        click(R.id.offerwallButton);
        assertTrue(device.runUntil(() -> device.foreground() instanceof AdsyncDetail, 10000));
        String url = shadowOf(webView()).getLastLoadedUrl();
        // The URL must carry partner_id and the signed-in cust_id u1001, and the trailing &
        // requires more parameters after them.
        assertTrue(url, url.contains("/partner/api_main.php?partner_id=fendemex&cust_id=u1001&"));
    }
}
