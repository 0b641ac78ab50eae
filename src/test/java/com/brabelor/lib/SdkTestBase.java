/*
 * Subclass tests hand callback to the SDK and read what it sends back through callbackResult, in
 * arrival order. JUnit runs AppTestBase's @Before first, so device already exists when
 * clearSession runs.
 */
package com.brabelor.lib;

import android.app.Application;
import android.content.Context;

import com.brabelor.http.VolleySingleton;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import kr.fendemex.giftcardvendingmachine.AppTestBase;

/** Clears the SDK's static session, which outlives each test's application, and records callbacks. */
public abstract class SdkTestBase extends AppTestBase {
    protected Application app;
    protected final List<Object> results = new ArrayList<>();
    protected final SessionCallback callback = new SessionCallback() {
        @Override
        public void onResult(Context ctx, Object data) {
            results.add(data);
        }
    };

    @Before
    public void clearSession() throws Exception {
        app = RuntimeEnvironment.getApplication();
        BrabelorSession.mCtx = null;
        BrabelorSession.mCallback = null;
        BrabelorSession.partner_id = null;
        BrabelorSession.cust_id = null;
        BrabelorSession.setMarket("google");
        BrabelorSession.ad_list = null;
        BrabelorSession.advertising_id = null;
        BrabelorSession.setIsCheckADID(false);
        BrabelorSession.setPopup(false);
        // mInstance is private, so it is nulled by reflection; this keeps a request queue built on
        // an earlier test's application out of this test.
        Field volley = VolleySingleton.class.getDeclaredField("mInstance");
        volley.setAccessible(true);
        volley.set(null, null);
    }

    /** The first value called back, waiting for it. */
    protected Object callbackResult() {
        // Gives the SDK up to 15 seconds of device steps, and fails the test instead of returning
        // null when nothing arrives.
        if (!device.runUntil(() -> !results.isEmpty(), 15000)) throw new AssertionError("no callback");
        // Removing the head consumes each result once, so a second call waits for the next result.
        return results.remove(0);
    }
}
