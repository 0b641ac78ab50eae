package kr.fendemex.giftcardvendingmachine;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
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

    /** A page's alert() as the WebView hands it to the screen's WebChromeClient. */
    protected static boolean pageAlert(WebView webView, String message) throws Exception {
        Class<?> receiverType = Class.forName("android.webkit.JsResult$ResultReceiver");
        Object receiver = Proxy.newProxyInstance(receiverType.getClassLoader(), new Class<?>[] {receiverType}, (p, m, a) -> null);
        Constructor<JsResult> constructor = JsResult.class.getDeclaredConstructor(receiverType);
        constructor.setAccessible(true);
        return shadowOf(webView).getWebChromeClient().onJsAlert(webView, webView.getUrl(), message, constructor.newInstance(receiver));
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
