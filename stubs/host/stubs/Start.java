/*
 * The start: launches MainActivity in Robolectric, with the stand-in servers and the device's part
 * (Device), and lets a person use it by lines on standard input (see the README). After each line
 * it runs Android's part until the app's background work is done and prints the foreground screen.
 * The "sdk" line is the embedding app's part: it calls a BrabelorSession public method by name.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.brabelor.lib.BannerView;
import com.brabelor.lib.BrabelorSession;
import com.brabelor.lib.SessionCallback;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import kr.fendemex.giftcardvendingmachine.MainActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    private static final long QUIET_MILLIS = 700;
    private Device device;
    private int toastsShown;

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Start.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Servers.start(Paths.get(System.getProperty("stubs.data", "target/stubs-data")));
        device = new Device(RuntimeEnvironment.getApplication());
        device.launch(MainActivity.class);
        device.settle(QUIET_MILLIS);
        show();

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            try {
                perform(line.split(" ", 2)[0], line.contains(" ") ? line.split(" ", 2)[1] : "");
            } catch (Exception e) {
                System.out.println("! " + (e.getCause() != null ? e.getCause() : e));
            }
            device.settle(QUIET_MILLIS);
            if (!line.startsWith("png")) show();
        }
    }

    private void perform(String command, String rest) throws Exception {
        Activity screen = device.foreground();
        switch (command) {
            case "type": {
                String[] parts = rest.split(" ", 2);
                ((TextView) view(parts[0])).setText(parts.length > 1 ? parts[1] : "");
                break;
            }
            case "click":
                view(rest).performClick();
                break;
            case "dialog": {
                int which = rest.equals("negative") ? AlertDialog.BUTTON_NEGATIVE
                        : rest.equals("neutral") ? AlertDialog.BUTTON_NEUTRAL : AlertDialog.BUTTON_POSITIVE;
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
                break;
            }
            case "back":
                screen.onBackPressed();
                break;
            case "launch":
                device.launch(MainActivity.class);
                break;
            case "touch": {
                String[] words = rest.split(" ");
                float[] points = new float[words.length];
                for (int i = 0; i < words.length; i++) points[i] = Float.parseFloat(words[i]);
                Device.touch(screen, points);
                break;
            }
            case "network":
                device.network(rest.equals("on"));
                break;
            case "broadcast":
                screen.sendBroadcast(new Intent(rest));
                break;
            case "google": {
                Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
                shadowOf(screen).receiveResult(picker, Activity.RESULT_OK,
                        new Intent().putExtra(android.accounts.AccountManager.KEY_AUTHTOKEN, rest));
                break;
            }
            case "page": {
                // What the page sends back: an alert, as the WebView hands it to the screen.
                Device.pageAlert(webView(screen), rest);
                break;
            }
            case "show":
                break;
            case "png": {
                View root = screen.getWindow().getDecorView();
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                try (FileOutputStream out = new FileOutputStream(rest)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("saved " + rest);
                break;
            }
            case "sdk":
                sdk(rest.split(" "));
                break;
            default:
                System.out.println("! lines: type ID TEXT | click ID | touch X Y [X2 Y2] | dialog positive|negative|neutral"
                        + " | back | launch | network on|off | broadcast ACTION | google TOKEN | page ALERT | show | png FILE"
                        + " | sdk METHOD ARGS... [callback]");
        }
    }

    private View view(String idName) {
        Activity screen = device.foreground();
        if (idName.equals("image")) return Device.find(screen.getWindow().getDecorView(), NetworkImageView.class);
        int id = screen.getResources().getIdentifier(idName, "id", screen.getPackageName());
        View view = id == 0 ? null : screen.findViewById(id);
        if (view == null) throw new IllegalArgumentException("no view " + idName);
        return view;
    }

    /**
     * Calls BrabelorSession.METHOD with the text arguments, as an embedding app would; a last word
     * "callback" picks the form that takes a SessionCallback, else a form without one comes first.
     */
    private void sdk(String[] words) throws Exception {
        List<String> texts = new ArrayList<>(Arrays.asList(words).subList(1, words.length));
        boolean callbackForm = !texts.isEmpty() && texts.get(texts.size() - 1).equals("callback");
        if (callbackForm) texts.remove(texts.size() - 1);
        Method[] methods = BrabelorSession.class.getMethods();
        Arrays.sort(methods, Comparator.comparing(Start::takesCallback));
        for (Method method : methods) {
            if (!method.getName().equals(words[0]) || !Modifier.isStatic(method.getModifiers())) continue;
            Class<?>[] types = method.getParameterTypes();
            if (callbackForm && !takesCallback(method)) continue;
            long textCount = Arrays.stream(types).filter(t -> t == String.class || t == boolean.class || t == int.class).count();
            if (textCount != texts.size()) continue;

            Object[] args = new Object[types.length];
            boolean onMainThread = false;
            int next = 0;
            for (int i = 0; i < types.length; i++) {
                if (types[i] == Context.class) {
                    args[i] = device.foreground();
                } else if (types[i] == SessionCallback.class) {
                    args[i] = (SessionCallback) (ctx, data) -> System.out.println("callback: " + data);
                } else if (types[i] == BannerView.class) {
                    BannerView banner = new BannerView(device.foreground());
                    ((ViewGroup) device.foreground().findViewById(android.R.id.content)).addView(banner,
                            new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    args[i] = banner;
                    onMainThread = true;
                } else {
                    String text = texts.get(next++);
                    args[i] = types[i] == int.class ? Integer.valueOf(text)
                            : types[i] == boolean.class ? Boolean.valueOf(text) : text;
                }
            }
            // An app makes network calls off the main thread; view work stays on it.
            Object result = onMainThread ? method.invoke(null, args) : device.offMainThread(() -> method.invoke(null, args));
            System.out.println(method.getReturnType() == void.class ? "returned" : "returned " + result);
            return;
        }
        throw new IllegalArgumentException("no BrabelorSession." + words[0] + " with " + texts.size() + " text arguments");
    }

    private static boolean takesCallback(Method method) {
        return Arrays.asList(method.getParameterTypes()).contains(SessionCallback.class);
    }

    private void show() throws IllegalAccessException {
        Activity screen = device.foreground();
        System.out.println("== " + (screen == null ? "(no screen)" : screen.getClass().getSimpleName()));
        if (screen != null) {
            print(screen.getWindow().getDecorView(), screen);
            WebView webView = webView(screen);
            if (webView != null) System.out.println("   page: " + shadowOf(webView).getLastLoadedUrl());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            if (dialog instanceof AlertDialog) {
                AlertDialog alert = (AlertDialog) dialog;
                System.out.println("   dialog: " + shadowOf(alert).getTitle() + " " + shadowOf(alert).getMessage()
                        + " " + buttons(alert));
            } else {
                System.out.println("   dialog: " + dialog.getClass().getSimpleName());
            }
        }
        if (ShadowToast.shownToastCount() > toastsShown) {
            toastsShown = ShadowToast.shownToastCount();
            System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
        }
        for (Intent intent : device.outside) System.out.println("   sent to another app: " + intent);
        device.outside.clear();
    }

    private static String buttons(AlertDialog alert) {
        StringBuilder text = new StringBuilder();
        int[] which = {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE};
        String[] names = {"positive", "neutral", "negative"};
        for (int i = 0; i < which.length; i++) {
            Button button = alert.getButton(which[i]);
            if (button != null && button.getVisibility() == View.VISIBLE)
                text.append('[').append(names[i]).append(": ").append(button.getText()).append("] ");
        }
        return text.toString().trim();
    }

    private static void print(View view, Activity screen) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof NetworkImageView) {
            System.out.println("   image: " + ((NetworkImageView) view).getImageURL());
        } else if (view instanceof TextView && view.getId() >>> 24 == 0x7f) {
            TextView text = (TextView) view;
            System.out.println("   " + screen.getResources().getResourceEntryName(view.getId()) + ": "
                    + (view instanceof EditText ? "[" + text.getText() + "] (" + text.getHint() + ")"
                    : view instanceof Button ? "<" + text.getText() + ">" : text.getText()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), screen);
        }
    }

    /** The screen's WebView, wherever the screen keeps it (a popup adds it only once its page is loaded). */
    private static WebView webView(Activity screen) throws IllegalAccessException {
        for (Field field : screen.getClass().getDeclaredFields()) {
            if (field.getType() != WebView.class) continue;
            field.setAccessible(true);
            return (WebView) field.get(screen);
        }
        return null;
    }
}
