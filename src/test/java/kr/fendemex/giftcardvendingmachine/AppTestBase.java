package kr.fendemex.giftcardvendingmachine;

import android.view.View;
import android.view.ViewGroup;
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
        Servers.start(Files.createTempDirectory("stubs"));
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

    /** The first WebView in a view tree. */
    protected static WebView webView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    protected boolean toastShown(String text) {
        return device.runUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
    }
}
