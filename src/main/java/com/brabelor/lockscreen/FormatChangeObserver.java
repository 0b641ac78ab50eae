/*
 * Makes the clock re-read its time format on each observed change. new Handler() uses the
 * constructing thread's looper.
 */
package com.brabelor.lockscreen;

import android.database.ContentObserver;
import android.os.Handler;

class FormatChangeObserver extends ContentObserver {
	final CustomDigitalClock2 clock;

	FormatChangeObserver(CustomDigitalClock2 digitalClock) {
		super(new Handler());
		clock = digitalClock;
	}

	@Override
	public void onChange(boolean selfChange) {
		clock.setFormat();
	}
}
