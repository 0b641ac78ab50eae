package kr.fendemex.giftcardvendingmachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Servers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {

    @Test
    public void phoneCodeSignsInAndShowsBalance() {
        MainActivity activity = device.launch(MainActivity.class);
        type(R.id.phoneInput, "01012345678");
        click(R.id.requestAuthCodeButton);
        assertTrue(toastShown("인증번호를 발송했습니다."));

        type(R.id.authCodeInput, Servers.giftCardApi.pendingCode("01012345678"));
        click(R.id.verifyAuthCodeButton);
        assertTrue(device.runUntil(() -> activity.findViewById(R.id.signedInLayout).isShown(), 10000));
        assertEquals("12,000", text(R.id.cashText));
        assertEquals("u1001", activity.userId);
    }
}
