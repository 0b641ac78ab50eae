/*
 * The device's part, for the tests and the start (Robolectric runs the app; this does what Android
 * would do around it and nothing more): install-time permissions for the manifest's
 * targetSdkVersion 19, Play services' advertising-ID service (a plain stand-in: the same ID every
 * time), bringing up the activities and services the app starts and tearing down those that
 * finish or stop, with ActivityManager's list of running services kept, a finger on the screen,
 * the network going down and coming back, and waiting for the app's background work.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

public final class Device {
    public static final String ADVERTISING_ID = "38400000-8cf0-11bd-b23e-10b96e40000d";

    private final Application app;
    private final ShadowApplication shadowApp;
    /** Activities on screen, the foreground one last. */
    public final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    public final List<ServiceController<? extends Service>> services = new ArrayList<>();
    /** Intents for other apps (browser, market, Google sign-in), in order. */
    public final List<Intent> outside = new ArrayList<>();
    private long lastStep = System.currentTimeMillis();
    /** The device's connection (Robolectric's device has mobile up, Wi-Fi down), kept while it is down. */
    private NetworkInfo connection;

    public Device(Application app) throws Exception {
        this.app = app;
        this.shadowApp = shadowOf(app);
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowApp.grantPermissions(info.requestedPermissions);

        Intent adIdService = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms");
        shadowApp.setComponentNameAndServiceForBindServiceForIntent(adIdService,
                new ComponentName("com.google.android.gms", "AdvertisingIdService"), new AdvertisingIdService());
    }

    public <T extends Activity> T launch(Class<T> activityClass) {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass).setup();
        activities.add(controller);
        return controller.get();
    }

    public Activity foreground() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1).get();
    }

    /** One round of Android's part; true if anything happened. */
    public boolean step() {
        // The main looper's clock follows real time, so that delayed work runs when it is due.
        long now = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - lastStep));
        lastStep = now;
        boolean changed = false;
        Intent intent;
        while ((intent = shadowApp.getNextStartedActivity()) != null) {
            changed = true;
            Class<? extends Activity> activityClass = appClass(intent, false);
            if (activityClass == null) {
                outside.add(intent);
            } else {
                activities.add(Robolectric.buildActivity(activityClass, intent).setup());
            }
        }
        while ((intent = shadowApp.getNextStartedService()) != null) {
            changed = true;
            Class<? extends Service> serviceClass = appClass(intent, true);
            if (serviceClass == null) continue;
            ServiceController<? extends Service> running = running(serviceClass);
            if (running == null) {
                running = Robolectric.buildService(serviceClass, intent).create();
                services.add(running);
            }
            running.withIntent(intent).startCommand(0, services.size());
        }
        while ((intent = shadowApp.getNextStoppedService()) != null) {
            changed = true;
            ServiceController<? extends Service> running = running(appClass(intent, true));
            if (running != null) stop(running);
        }
        for (ServiceController<? extends Service> service : new ArrayList<>(services)) {
            if (shadowOf(service.get()).isStoppedBySelf()) {
                changed = true;
                stop(service);
            }
        }
        for (ActivityController<? extends Activity> activity : new ArrayList<>(activities)) {
            if (activity.get().isFinishing()) {
                changed = true;
                activities.remove(activity);
                activity.pause().stop().destroy();
            }
        }
        if (changed) updateRunningServices();
        shadowOf(Looper.getMainLooper()).idle();
        return changed;
    }

    /** Runs Android's part until the condition holds; false after the timeout. */
    public boolean runUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            step();
            if (condition.getAsBoolean()) return true;
            pause(20);
        }
        return false;
    }

    /** Runs Android's part until nothing has happened for quietMillis. */
    public void settle(long quietMillis) {
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < quietMillis) {
            if (step() || !shadowOf(Looper.getMainLooper()).isIdle()) quietSince = System.currentTimeMillis();
            pause(20);
        }
    }

    /** Runs work off the main thread, as an app must for network calls, and waits for it. */
    public <T> T offMainThread(Callable<T> work) throws Exception {
        FutureTask<T> task = new FutureTask<>(work);
        Thread thread = new Thread(task);
        thread.start();
        runUntil(task::isDone, 30000);
        return task.get();
    }

    /** The first view of a type in a view tree. */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** What a web page sends back: its alert(), as the WebView hands it to the screen's WebChromeClient. */
    public static boolean pageAlert(WebView webView, String message) throws Exception {
        Class<?> receiverType = Class.forName("android.webkit.JsResult$ResultReceiver");
        Object receiver = Proxy.newProxyInstance(receiverType.getClassLoader(), new Class<?>[] {receiverType}, (p, m, a) -> null);
        Constructor<JsResult> constructor = JsResult.class.getDeclaredConstructor(receiverType);
        constructor.setAccessible(true);
        return shadowOf(webView).getWebChromeClient().onJsAlert(webView, webView.getUrl(), message, constructor.newInstance(receiver));
    }

    /**
     * A finger on the screen: a tap at (x, y), or a drag from the first point to the second (down,
     * a move, up), handed to the activity's window as Android hands it a finger's events.
     */
    public static void touch(Activity screen, float... points) {
        View window = screen.getWindow().getDecorView();
        int last = points.length - 2;
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, points[0], points[1], 0));
        if (last > 0) {
            window.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, points[last], points[last + 1], 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, points[last], points[last + 1], 0));
    }

    /** The device's connection goes down or comes back, as ConnectivityManager reports it to the app. */
    public void network(boolean on) {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity.getActiveNetworkInfo() != null) connection = connectivity.getActiveNetworkInfo();
        shadowOf(connection).setConnectionStatus(on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(connectivity).setActiveNetworkInfo(on ? connection : null);
    }

    private void stop(ServiceController<? extends Service> service) {
        services.remove(service);
        service.destroy();
    }

    /** The running service of this class, or null. */
    public ServiceController<? extends Service> running(Class<? extends Service> serviceClass) {
        for (ServiceController<? extends Service> service : services)
            if (service.get().getClass() == serviceClass) return service;
        return null;
    }

    private void updateRunningServices() {
        List<ActivityManager.RunningServiceInfo> list = new ArrayList<>();
        for (ServiceController<? extends Service> service : services) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, service.get().getClass());
            list.add(info);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(list);
    }

    /** The app's class that Android resolves the Intent to, or null for another app's. */
    @SuppressWarnings("unchecked")
    private <T> Class<T> appClass(Intent intent, boolean service) {
        String name = null;
        if (intent.getComponent() != null) {
            name = intent.getComponent().getClassName();
        } else {
            Intent inApp = new Intent(intent).setPackage(app.getPackageName());
            List<ResolveInfo> found = service
                    ? app.getPackageManager().queryIntentServices(inApp, 0)
                    : app.getPackageManager().queryIntentActivities(inApp, 0);
            if (!found.isEmpty())
                name = service ? found.get(0).serviceInfo.name : found.get(0).activityInfo.name;
        }
        try {
            return name == null ? null : (Class<T>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Play services' advertising-ID service: getId (1) and isLimitAdTrackingEnabled (2). */
    static final class AdvertisingIdService extends Binder {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            data.enforceInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
            reply.writeNoException();
            if (code == 1) reply.writeString(ADVERTISING_ID);
            else reply.writeInt(0);
            return true;
        }
    }
}
