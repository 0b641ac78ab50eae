/*
 * Drives the SDK's lock screen from start to finish. Each test sets up the embedding app, or only
 * the restarted service. It then sends ACTION_SCREEN_OFF, waits for a LockScreen to reach the
 * foreground, and checks its texts, its background image and what a swipe does. Swipes are drags
 * along a row near the bottom edge, starting at the screen's centre. A drag to the right edge
 * unlocks; one to the left edge opens an offer dialog. Ads and images come from Servers.rewards,
 * whose request log the tests check.
 */
package com.brabelor.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.widget.TextView;

import com.brabelor.R;
import com.brabelor.lib.BrabelorSession;
import com.brabelor.lib.SdkTestBase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import kr.fendemex.giftcardvendingmachine.MainActivity;
import stubs.Device;
import stubs.Servers;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest extends SdkTestBase {

    /** The embedding app: signed-in user, launch reported, lock screen on. */
    private Activity appWithLockScreen() throws Exception {
        Activity host = device.launch(MainActivity.class);
        BrabelorSession.setUserId("u1001");
        // appStarted is called on a worker thread, while offMainThread keeps stepping the main
        // looper so that work posted back to it still runs.
        device.offMainThread(() -> BrabelorSession.appStarted(host));
        BrabelorSession.startService(host);
        // One step turns the queued start request into a running ServiceClass, which the later
        // checks and broadcasts rely on.
        device.step();
        return host;
    }

    private LockScreen screenOff() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // runUntil keeps stepping, so the activity started in answer to the broadcast is built and
        // put last in device.activities.
        assertTrue(device.runUntil(() -> device.foreground() instanceof LockScreen, 10000));
        return (LockScreen) device.foreground();
    }

    private void drag(LockScreen lock, float toX) {
        int width = lock.getResources().getDisplayMetrics().widthPixels;
        int height = lock.getResources().getDisplayMetrics().heightPixels;
        // Four values make a down, one move and an up. For example, on a 480 by 800 screen with
        // toX = 475, the finger goes from (240, 790) to (475, 790).
        Device.touch(lock, width / 2f, height - 10, toX, height - 10);
    }

    @Test
    public void serviceStartsOnceAndStops() throws Exception {
        Activity host = appWithLockScreen();
        assertNotNull(device.running(ServiceClass.class));
        BrabelorSession.startService(host);
        // getAllStartedServices covers every start so far, so neither call may have used the
        // service's action string; the same ServiceClass is still running after the next step.
        assertTrue(shadowOf(app).getAllStartedServices().stream()
                .noneMatch(intent -> "com.brabelor.lockscreen.Service".equals(intent.getAction())));
        device.step();
        assertNotNull(device.running(ServiceClass.class));

        // The stop request is acted on only at the next step, which destroys the controller and
        // drops it from services.
        BrabelorSession.stopService(host);
        device.step();
        assertNull(device.running(ServiceClass.class));
    }

    @Test
    public void screenOffOnlineShowsLockAdWithPoints() throws Exception {
        appWithLockScreen();
        LockScreen lock = screenOff();
        // textView1 and textView3 show the points carried by the ad from the test server; offline
        // they read " free" instead.
        assertEquals("+30", ((TextView) lock.findViewById(R.id.textView1)).getText().toString());
        assertEquals("+5", ((TextView) lock.findViewById(R.id.textView3)).getText().toString());
        // The background becomes a BitmapDrawable only once the image download ends, so this waits
        // rather than checking at once.
        assertTrue(device.runUntil(() -> lock.findViewById(R.id.allScreen).getBackground() instanceof BitmapDrawable, 10000));
        assertTrue(Servers.rewards.requests.contains("img.lockscreen-ads.example/test/480/lock_ad.png"));

        Calendar now = Calendar.getInstance();
        TextView clock = (TextView) lock.findViewById(R.id.clock);
        // The expected clock text is built with the same pattern from the current time, so the
        // check does not depend on the date.
        assertEquals(DateFormat.format("M월  d일 E요일", now).toString(), clock.getText().toString());

        drag(lock, lock.getResources().getDisplayMetrics().widthPixels - 5);
        // The right drag finishes LockScreen at once. The next step destroys it, and after that no
        // observer may remain on Settings.System.
        assertTrue(lock.isFinishing());
        device.step();
        assertTrue(shadowOf(lock.getContentResolver()).getContentObservers(Settings.System.CONTENT_URI).isEmpty());
    }

    @Test
    public void lockScreenUnlockedBeforeItsImageArrivesFetchesAnAdAgain() throws Exception {
        List<Runnable> held = new ArrayList<>();
        // Every AsyncTask goes into held instead of running, so the test decides when that
        // background work ends.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        appWithLockScreen();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        device.step();
        // The broadcast and the first step queue the lock screen's work; finishing it here lets
        // LockScreen come up.
        runHeld(held);
        assertTrue(device.runUntil(() -> device.foreground() instanceof LockScreen, 10000));
        LockScreen lock = (LockScreen) device.foreground();
        // The unlock happens first and the held work finishes afterwards, so the image arrives
        // after this LockScreen is gone.
        drag(lock, lock.getResources().getDisplayMetrics().widthPixels - 5);
        device.step();
        runHeld(held);
        device.step();

        // With the normal executor back, the next screen-off must build a new LockScreen rather
        // than hand back the finished one.
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        assertTrue(screenOff() != lock);
    }

    /** Runs the background work held back so far, as if it ended now. */
    private void runHeld(List<Runnable> held) throws InterruptedException {
        while (!held.isEmpty()) {
            // Each held Runnable runs on its own thread and is joined before the next one starts.
            // The work therefore runs off the main thread, one piece at a time, in queue order.
            // Work queued while this loop runs is picked up by the same loop.
            Thread work = new Thread(held.remove(0));
            work.start();
            work.join();
        }
    }

    @Test
    public void lockServiceRestartedAloneShowsLockAd() throws Exception {
        // Android restarts the service alone; the embedding app has only set its user. The lock ad
        // request waits on the main thread for the advertising ID, so the ID service answers at once.
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);
        BrabelorSession.setUserId("u1001");
        // The service is started by action plus package, with no component, so step resolves it
        // through queryIntentServices.
        app.startService(new Intent("com.brabelor.lockscreen.Service").setPackage(app.getPackageName()));
        device.step();
        LockScreen lock = screenOff();
        assertEquals("+30", ((TextView) lock.findViewById(R.id.textView1)).getText().toString());
    }

    @Test
    public void screenOffOfflineShowsPlainLockScreen() throws Exception {
        appWithLockScreen();
        // network(false) clears the active network info, so the SDK sees no connection; the check
        // below shows no get_lock_ad request went out.
        device.network(false);

        LockScreen lock = screenOff();
        assertEquals(" free", ((TextView) lock.findViewById(R.id.textView1)).getText().toString());
        assertEquals(" free", ((TextView) lock.findViewById(R.id.textView3)).getText().toString());
        assertTrue(Servers.rewards.requests.stream().noneMatch(r -> r.contains("get_lock_ad")));
    }

    @Test
    public void leftSwipeOffersAdAndEachButtonUnlocks() throws Exception {
        appWithLockScreen();
        // Every button of the offer dialog must unlock, and each round takes a fresh LockScreen
        // from a new screen-off.
        for (int button : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE}) {
            LockScreen lock = screenOff();
            assertTrue(device.runUntil(() -> lock.findViewById(R.id.allScreen).getBackground() instanceof BitmapDrawable, 10000));
            // A drag ending 5 px from the left edge opens the offer dialog instead of unlocking.
            drag(lock, 5);
            AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(offer.isShowing());
            offer.getButton(button).performClick();
            device.step();
            assertTrue(lock.isDestroyed());
        }
        // At least one button starts an Intent that resolves to no app class, which step files
        // under device.outside; the first of these is a view action.
        assertEquals(Intent.ACTION_VIEW, device.outside.get(0).getAction());
    }
}
