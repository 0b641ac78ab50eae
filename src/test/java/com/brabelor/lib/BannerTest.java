/*
 * Robolectric tests of the inline banner and the banner popup, checked against Servers.rewards.
 * Each test sets a user ID, launches MainActivity and runs the publish-state check. It then
 * asserts on the opens, clicks and requests the server records, on outgoing intents in
 * device.outside, and on the foreground activity. device, app, callback and callbackResult come
 * from SdkTestBase.
 */
package com.brabelor.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.android.volley.toolbox.NetworkImageView;

import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kr.fendemex.giftcardvendingmachine.MainActivity;
import stubs.Device;
import stubs.Servers;

@RunWith(RobolectricTestRunner.class)
public class BannerTest extends SdkTestBase {

    private Activity host() throws Exception {
        BrabelorSession.setUserId("u1001");
        Activity host = device.launch(MainActivity.class);
        // Runs the blocking publish-state check on a worker thread before any banner call.
        device.offMainThread(() -> BrabelorSession.checkPublishState(host));
        return host;
    }

    private BannerView placeBanner(Activity host) {
        BannerView banner = new BannerView(host);
        ((ViewGroup) host.findViewById(android.R.id.content)).addView(banner,
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return banner;
    }

    /**
     * True only once a non-null bitmap sits in a BitmapDrawable, not while the drawable is missing
     * or of another type.
     */
    private static boolean loaded(NetworkImageView image) {
        return image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap() != null;
    }

    @Test
    public void bannerLoadsSizesReportsOpenAndClick() throws Exception {
        Activity host = host();
        BannerView banner = placeBanner(host);
        BrabelorSession.showBanner(host, banner);

        assertTrue(device.runUntil(() -> !Servers.rewards.opens.isEmpty(), 10000));
        assertEquals("301", Servers.rewards.opens.get(0).get("ad_no"));
        assertEquals("1", Servers.rewards.opens.get(0).get("open_no"));
        assertEquals("fendemex", Servers.rewards.opens.get(0).get("partner_id"));
        int width = host.getResources().getDisplayMetrics().widthPixels;
        // Height follows a 640:100 ratio: a 320-pixel-wide screen gives 320*100/640 = 50, with
        // integer division truncating.
        assertEquals(width * 100 / 640, banner.getLayoutParams().height);
        assertTrue(device.runUntil(() -> loaded(banner), 10000));
        assertTrue(Servers.rewards.requests.contains("img.lockscreen-ads.example/banner/1.png"));

        banner.performClick();
        device.step();
        // The click sends an ACTION_VIEW intent for the landing URL, captured in device.outside.
        assertEquals(Intent.ACTION_VIEW, device.outside.get(0).getAction());
        assertEquals("http://landing.example/banner1", device.outside.get(0).getDataString());
        assertTrue(device.runUntil(() -> !Servers.rewards.clicks.isEmpty(), 10000));
        assertEquals("301", Servers.rewards.clicks.get(0).get("ad_no"));

        // With no app for the landing URL, a click is still reported.
        shadowOf(app).checkActivities(true);
        // Since checkActivities(true), Robolectric's startActivity throws
        // ActivityNotFoundException when no activity resolves the intent.
        banner.performClick();
        assertTrue(device.runUntil(() -> Servers.rewards.clicks.size() == 2, 10000));
    }

    @Test
    public void bannerTestAsksDevHost() throws Exception {
        Activity host = host();
        BannerView banner = placeBanner(host);
        BrabelorSession.showBannerTest(host, banner);
        // Only the request path on the dev host is checked, not the banner content.
        assertTrue(device.runUntil(() -> Servers.rewards.requests.contains("dev.m.rewards.example/api_sdk/banner/get_content.php"), 10000));
    }

    @Test
    public void bannerPopupOpensReportsAndCallsBackOnClose() throws Exception {
        Activity host = host();
        BrabelorSession.showBannerPopup(host, callback);
        // showBannerPopup opens BannerPopUp as its own activity, which must reach the foreground.
        assertTrue(device.runUntil(() -> device.foreground() instanceof BannerPopUp, 10000));
        Activity popup = device.foreground();
        NetworkImageView image = Device.find(popup.getWindow().getDecorView(), NetworkImageView.class);
        assertEquals("http://img.lockscreen-ads.example/banner/2.png", image.getImageURL());
        assertTrue(device.runUntil(() -> loaded(image), 10000));
        assertTrue(device.runUntil(() -> !Servers.rewards.opens.isEmpty(), 10000));
        // The popup reports its own open, with ad number 302, separate from the inline banner's
        // 301.
        assertEquals("302", Servers.rewards.opens.get(0).get("ad_no"));

        image.performClick();
        assertTrue(device.runUntil(() -> !Servers.rewards.clicks.isEmpty(), 10000));
        assertEquals("http://landing.example/banner2", device.outside.get(0).getDataString());
        // Same unresolvable-intent setup as in the inline test; the second click must still be
        // counted.
        shadowOf(app).checkActivities(true);
        image.performClick();
        assertTrue(device.runUntil(() -> Servers.rewards.clicks.size() == 2, 10000));

        // Pressing the popup's close button must hand 99 to the callback.
        Device.find(popup.getWindow().getDecorView(), ImageButton.class).performClick();
        assertEquals(99, callbackResult());
    }

    @Test
    public void bannerPopupWithoutImageOpensNothing() throws Exception {
        // Multiline mode anchors ^ and $ at each line, so only the second banner's entry line is
        // blanked and the rest of the data file stays intact.
        Files.writeString(Servers.rewards.dataFile(),
                Files.readString(Servers.rewards.dataFile()).replaceAll("(?m)^banner\\.fendemex\\.2=.*$", ""));
        Activity host = host();
        BrabelorSession.showBannerPopup(host, callback);
        // Since nothing should open, the test waits a fixed second instead of polling for a
        // condition.
        device.settle(1000);
        assertTrue(device.foreground() == host);
    }
}
