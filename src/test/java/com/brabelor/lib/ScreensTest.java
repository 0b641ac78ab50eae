/*
 * Tests the SDK's popup, offerwall and ad-detail screens. Each test sets user u1001, launches
 * MainActivity, opens a screen through BrabelorSession, then drives its WebView with page alerts
 * of the form app_cmd>action=...&key=value. Outcomes are read from the foreground activity,
 * toasts, the clipboard, shared preferences and the WebView's last loaded URL.
 */
package com.brabelor.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import kr.fendemex.giftcardvendingmachine.MainActivity;
import stubs.Device;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends SdkTestBase {

    private Activity host() {
        BrabelorSession.setUserId("u1001");
        return device.launch(MainActivity.class);
    }

    private WebDialog openedPopup() {
        assertTrue(device.runUntil(() -> device.foreground() instanceof WebDialog, 15000));
        return (WebDialog) device.foreground();
    }

    private String popupAdNo(WebDialog popup) {
        String url = shadowOf(popup.mWebView).getLastLoadedUrl();
        // The URL doubles as the assertion message, so a failure shows what was actually loaded.
        assertTrue(url, url.startsWith("http://partner.offerwall.example/partner/popup.php?partner_id="));
        // For ...&ad_no=P-202-Y&cust_id=... this yields P-202-Y. A URL without &ad_no= comes back
        // unchanged.
        return url.replaceAll(".*&ad_no=([^&]*).*", "$1");
    }

    @Test
    public void showAdsyncPopupFetchesListAndOpensOneOfItsAds() {
        Activity host = host();
        BrabelorSession.showAdsyncPopup(host);
        WebDialog popup = openedPopup();
        // Any of the three codes in the server's list is accepted, since the pick among them
        // varies.
        assertTrue(popupAdNo(popup).matches("P-20[123]-Y"));
    }

    @Test
    public void readiedListIsShownAtOnce() {
        Activity host = host();
        // Once readyAdsyncPopup has filled ad_list, showAdsyncPopup opens the dialog after a
        // single step, with no fetch.
        BrabelorSession.readyAdsyncPopup(host);
        assertTrue(device.runUntil(() -> BrabelorSession.ad_list != null, 15000));
        BrabelorSession.showAdsyncPopup(host);
        device.step();
        assertTrue(device.foreground() instanceof WebDialog);
    }

    @Test
    public void popupJustSeenIsAvoided() throws Exception {
        Activity host = host();
        for (int i = 0; i < 20; i++) {
            // Reset each round, so every round offers the same three entries.
            BrabelorSession.ad_list = "P-200-N|P-201-Y|P-202-Y";
            BrabelorSession.showAdsyncPopup(host);
            WebDialog popup = openedPopup();
            // From the second round on, P-201-Y has just been marked opened by popopen, so it must
            // not be picked. Twenty rounds make a lucky pass unlikely.
            if (i > 0) assertNotEquals("P-201-Y", popupAdNo(popup));
            assertTrue(Device.pageAlert(popup.mWebView, "app_cmd>action=popopen&pno=P-201-Y"));
            assertTrue(Device.pageAlert(popup.mWebView, "app_cmd>action=popclose"));
            assertTrue(device.runUntil(() -> device.foreground() == host, 5000));
        }
    }

    @Test
    public void popupPageCommandsAct() throws Exception {
        Activity host = host();
        BrabelorSession.ad_list = "P-201-Y";
        BrabelorSession.showAdsyncPopup(host);
        WebDialog popup = openedPopup();

        // The text is percent-encoded UTF-8 and must reach the toast decoded.
        Device.pageAlert(popup.mWebView, "app_cmd>action=toast&text=%EC%A0%81%EB%A6%BD");
        assertEquals("적립", ShadowToast.getTextOfLatestToast());
        Device.pageAlert(popup.mWebView, "app_cmd>action=clipboard&text=CODE-1");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("CODE-1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        Device.pageAlert(popup.mWebView, "app_cmd>action=packadd&package_name=com.example.game");
        SharedPreferences packages = app.getSharedPreferences("PackageList", 0);
        // packadd appends, so the newest package sits at PN_(PL_size-1): with PL_size 3, the key
        // is PN_2.
        assertEquals("com.example.game", packages.getString("PN_" + (packages.getInt("PL_size", 0) - 1), null));

        Device.pageAlert(popup.mWebView, "app_cmd>action=close");
        assertTrue(device.runUntil(() -> device.foreground() == host, 5000));
        assertFalse(popup.mWebView == null);
    }

    @Test
    public void popupPageThatLoadsAgainStaysShown() {
        Activity host = host();
        BrabelorSession.ad_list = "P-201-Y";
        BrabelorSession.showAdsyncPopup(host);
        WebDialog popup = openedPopup();
        WebViewClient client = shadowOf(popup.mWebView).getWebViewClient();
        // Feeds start and finish events for two pages straight to the WebViewClient, as a
        // navigation inside the popup would.
        for (String page : new String[] {"popup.php", "popup_next.php"}) {
            client.onPageStarted(popup.mWebView, "http://partner.offerwall.example/partner/" + page, null);
            client.onPageFinished(popup.mWebView, "http://partner.offerwall.example/partner/" + page);
        }
        // A second page load must not hide or dismiss the popup's WebView.
        assertTrue(popup.mWebView.isShown());
    }

    @Test
    public void offerwallBackGoesBackThenCloses() {
        Activity host = host();
        BrabelorSession.showAdsyncList(host);
        assertTrue(device.runUntil(() -> device.foreground() instanceof AdsyncDetail, 5000));
        // Loading a second page gives the WebView a history entry to go back to.
        webView().loadUrl("http://partner.ads.example/partner/cpn_list.php");
        device.foreground().onBackPressed();
        // The first back press goes back inside the WebView and leaves AdsyncDetail in front.
        assertTrue(device.foreground() instanceof AdsyncDetail);
        device.foreground().onBackPressed();
        assertTrue(device.runUntil(() -> device.foreground() == host, 5000));
    }

    @Test
    public void offerwallPageCommandsReachUtils() throws Exception {
        Activity host = host();
        BrabelorSession.showAdsyncList(host);
        assertTrue(device.runUntil(() -> device.foreground() instanceof AdsyncDetail, 5000));
        AdsyncDetail offerwall = (AdsyncDetail) device.foreground();

        // The offerwall accepts the same toast and close commands as the popup.
        assertTrue(Device.pageAlert(webView(), "app_cmd>action=toast&text=hello"));
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        Device.pageAlert(webView(), "app_cmd>action=close");
        assertTrue(device.runUntil(() -> device.foreground() == host, 5000));
    }

    @Test
    public void adDetailOpensOnlyForLiveAd() {
        Activity host = host();
        BrabelorSession.showAdsyncDetail(host, "999", callback);
        assertEquals(-1, callbackResult());
        assertTrue(device.foreground() == host);

        // Only status 1 opens the detail screen, the same value XMLApiResultListenerImpl checks
        // before starting AdsyncDetail.
        BrabelorSession.showAdsyncDetail(host, "101", callback);
        assertEquals(1, callbackResult());
        assertTrue(device.runUntil(() -> device.foreground() instanceof AdsyncDetail, 5000));
        String url = shadowOf(webView()).getLastLoadedUrl();
        // The detail URL must carry partner, customer, market and ad number as query parameters.
        assertTrue(url, url.contains("partner_id=fendemex&cust_id=u1001&market=google&") && url.contains("&ad_no=101&"));
    }
}
