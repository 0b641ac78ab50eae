/*
 * Base for the app's tests. startDevice starts the servers only while Servers.giftCardApi is still
 * null, resets their data each time, and builds a Device on the test's application. The helpers
 * act on whatever device.foreground returns, which is the newest screen.
 */
package kr.fendemex.giftcardvendingmachine;

import android.webkit.WebView;
import android.widget.TextView;

import java.nio.file.Files;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.Device;
import stubs.Servers;

/** Starts the stand-in servers once, puts their data back before each test, and brings up a device. */
public abstract class AppTestBase {
    protected Device device;

    @Before
    public void startDevice() throws Exception {
        if (Servers.giftCardApi == null) Servers.start(Files.createTempDirectory("stubs"));
        Servers.reset();
        device = new Device(RuntimeEnvironment.getApplication());
    }

    protected String text(int id) {
        return ((TextView) device.foreground().findViewById(id)).getText().toString();
    }

    protected void type(int id, String text) {
        ((TextView) device.foreground().findViewById(id)).setText(text);
    }

    protected void click(int id) {
        device.foreground().findViewById(id).performClick();
    }

    protected boolean toastShown(String text) {
        // Waits up to 10 s, stepping the device, because the toast follows a server reply. Only
        // the latest toast is compared.
        return device.runUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    /** The screen's WebView. */
    protected WebView webView() {
        return Device.find(device.foreground().getWindow().getDecorView(), WebView.class);
    }
}
