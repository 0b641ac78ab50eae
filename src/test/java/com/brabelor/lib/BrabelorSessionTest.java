/*
 * Tests BrabelorSession's calls against Servers.rewards. Each synchronous form is run through
 * device.offMainThread, and each asynchronous form is checked via callbackResult. The server's
 * data file decides the answers, so tests edit it to force failures.
 */
package com.brabelor.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brabelor.http.CSyncApi;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.Servers;

@RunWith(RobolectricTestRunner.class)
public class BrabelorSessionTest extends SdkTestBase {

    /**
     * Deleting the partner's status line makes later calls fail: appStarted then returns -1 and
     * the popup list comes back null.
     */
    private void removePartner() throws Exception {
        Files.writeString(Servers.rewards.dataFile(),
                Files.readString(Servers.rewards.dataFile()).replace("partner.fendemex.status=1", ""));
    }

    @Test
    public void installAndLaunchReportsReturnServerStatusAfterAdvertisingId() throws Exception {
        assertEquals(1, (int) device.offMainThread(() -> BrabelorSession.appStarted(app)));
        // appStarted must have fetched the advertising ID first. The saved value is the encoded
        // form, not the raw ID.
        assertTrue(BrabelorSession.getIsCheckADID());
        assertEquals(BrabelorSession.encodeAdvertisingId(stubs.Device.ADVERTISING_ID),
                app.getSharedPreferences("AdverID", 0).getString("AdverNo", null));
        assertEquals(1, (int) device.offMainThread(() -> BrabelorSession.actionCompleted(app)));

        removePartner();
        assertEquals(-1, (int) device.offMainThread(() -> BrabelorSession.appStarted(app)));
    }

    @Test
    public void adStatusAndPublishStateAnswerFromServer() throws Exception {
        assertEquals(1, (int) device.offMainThread(() -> BrabelorSession.checkAdsyncApi(app, "101")));
        // -1 is also the listener's failure value for status calls, so an unknown ad reads the
        // same as a failed request.
        assertEquals(0, (int) device.offMainThread(() -> BrabelorSession.checkAdsyncApi(app, "102")));
        assertEquals(-1, (int) device.offMainThread(() -> BrabelorSession.checkAdsyncApi(app, "999")));

        assertEquals(1, (int) device.offMainThread(() -> BrabelorSession.checkPublishState(app)));
        BrabelorSession.checkPublishState(app, callback);
        assertEquals(1, callbackResult());
    }

    @Test
    public void serverThatNeverAnswersCallsBackFailureAndToasts() throws Exception {
        // Port 0 picks a free port. A backlog of one lets the connection queue while nothing ever
        // accepts or answers, so the request can only fail by waiting.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            CSyncApi.API_PORT = silent.getLocalPort();
            BrabelorSession.checkPublishState(app, callback);
            assertEquals(-1, callbackResult());
            assertTrue(device.runUntil(() -> ShadowToast.shownToastCount() == 1, 5000));
        } finally {
            // Restored in finally, so later tests do not aim at the closed socket.
            CSyncApi.API_PORT = -1;
        }
    }

    @Test
    public void pointsAreReadAndWithdrawnSyncAndAsync() throws Exception {
        // Before setUserId no user is known, and the balance reads 0.
        assertEquals(0, (int) device.offMainThread(() -> BrabelorSession.getUserPoint(app)));
        BrabelorSession.setUserId("u1001");
        assertEquals(1500, (int) device.offMainThread(() -> BrabelorSession.getUserPoint(app)));
        BrabelorSession.getUserPoint(app, callback);
        assertEquals(1500, callbackResult());

        // The synchronous withdraw answers 1500 and the asynchronous one answers 0. The later read
        // of 0 shows the balance was emptied.
        assertEquals(1500, (int) device.offMainThread(() -> BrabelorSession.withdrawUserPoint(app, "홍길동 국민은행")));
        BrabelorSession.withdrawUserPoint(app, "홍길동 국민은행", callback);
        assertEquals(0, callbackResult());
        assertEquals(0, (int) device.offMainThread(() -> BrabelorSession.getUserPoint(app)));
    }

    @Test
    public void popupListSyncAndAsync() throws Exception {
        assertNull(device.offMainThread(() -> BrabelorSession.checkAdsyncPopup(app)));
        BrabelorSession.setUserId("u1001");
        // The list comes back as one pipe-separated string of ad codes.
        assertEquals("P-201-Y|P-202-Y|P-203-Y", device.offMainThread(() -> BrabelorSession.checkAdsyncPopup(app)));
        BrabelorSession.getAdsyncPopupList(app, callback);
        assertEquals("P-201-Y|P-202-Y|P-203-Y", callbackResult());

        removePartner();
        BrabelorSession.getAdsyncPopupList(app, callback);
        // null is also XMLApiResultListenerImpl's failure value for a popup-list check.
        assertNull(callbackResult());
    }

    @Test
    public void cpiReportAndPointCallBackServerStatus() throws Exception {
        // putCPI runs inside offMainThread, whose block must return a value, hence the null.
        device.offMainThread(() -> {
            BrabelorSession.putCPI(app, "com.example.game", callback);
            return null;
        });
        assertEquals(1, callbackResult());

        // getPoint runs on the test thread and its result is read through the callback.
        BrabelorSession.getPoint(app);
        assertEquals(0, callbackResult());
    }
}
