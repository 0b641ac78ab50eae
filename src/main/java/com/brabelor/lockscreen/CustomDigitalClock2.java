/*
 * Shows the current date as text, refreshed once per second while the view is attached to a
 * window. Attaching registers a settings observer, creates a Handler and starts a ticker that
 * formats the time with the fixed pattern and reschedules itself on the next whole second.
 * Detaching stops the ticker and unregisters the observer.
 */
package com.brabelor.lockscreen;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Calendar;

public class CustomDigitalClock2 extends TextView {
    Calendar mCalendar;
    /**
     * DateFormat pattern with month number (M), day (d) and weekday name (E), plus literal
     * characters between them.
     */
    private final static String defaultFormat = "M월  d일 E요일";

    Handler mHandler;

    Runnable mTicker;
    boolean mTickerStopped = false;

    String mFormat;
    private FormatChangeObserver mFormatChangeObserver;

    public CustomDigitalClock2 (Context context) {
        super(context);
        initClock(context);
    }

    public CustomDigitalClock2 (Context context, AttributeSet attrs) {
        super(context, attrs);
        initClock(context);
    }

    private void initClock(Context context) {
        if (mCalendar == null) {
            mCalendar = Calendar.getInstance();
        }
        mFormatChangeObserver = new FormatChangeObserver(this);

        setFormat();
    }

    /**
     * Always assigns the same fixed pattern, so the system 12/24-hour setting has no effect on the
     * text.
     */
    final void setFormat() {
    	mFormat = defaultFormat;
        
    }

    @Override
    protected void onAttachedToWindow() {
        mTickerStopped = false;
        super.onAttachedToWindow();
        // The observer watches every system setting, including descendant URIs, because the second
        // argument is true. It is registered while the view is in a window.
        getContext().getContentResolver().registerContentObserver(
                Settings.System.CONTENT_URI, true, mFormatChangeObserver);
        // Created on attach, so it binds to the attaching thread's looper and every tick runs on
        // the UI thread.
        mHandler = new Handler();

        /**
         * requests a tick on the next hard-second boundary
         */
        mTicker = new Runnable() {
            public void run() {
                // A tick already queued when the view detaches still runs once; this flag makes
                // that run return without rescheduling.
                if (mTickerStopped) return;
                mCalendar.setTimeInMillis(System.currentTimeMillis());
                setText(DateFormat.format(mFormat, mCalendar));
                invalidate();
                long now = SystemClock.uptimeMillis();
                // Rounds up to the next whole second of uptime: now=12345 gives 12345 + 655 =
                // 13000, and now=12000 gives 13000, a full second, never a zero delay.
                long next = now + (1000 - now % 1000);
                mHandler.postAtTime(mTicker, next);
            }
        };
        // Runs the first tick at once so the text appears without waiting for the first boundary.
        mTicker.run();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mTickerStopped = true;
        // Removing the pending tick as well as setting the flag stops the Handler from holding the
        // view after detach.
        mHandler.removeCallbacks(mTicker);
        getContext().getContentResolver().unregisterContentObserver(mFormatChangeObserver);
    }
}
