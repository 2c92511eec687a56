package com.dorlerio.pairs.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A count-down on the main thread that can be paused: start() runs it, or resumes it from the time
 * left after pause(), and does nothing while it already runs. onTick comes at once and then each
 * time the time left reaches a whole number of intervals; onFinish when no time is left.
 */
public abstract class CountDownTimerPausable {

	private final long mCountDownInterval;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private long mMillisLeft;
	private long mStopTimeInFuture;
	private boolean mIsRunning = false;

	private final Runnable mTick = new Runnable() {

		@Override
		public void run() {
			long millisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();
			if (millisLeft <= 0) {
				mIsRunning = false;
				mMillisLeft = 0;
				onFinish();
			} else {
				onTick(millisLeft);
				// The next tick comes when the time left is a whole number of intervals.
				long delay = millisLeft % mCountDownInterval;
				mHandler.postDelayed(this, delay == 0 ? mCountDownInterval : delay);
			}
		}
	};

	public CountDownTimerPausable(long millisInFuture, long countDownInterval) {
		mMillisLeft = millisInFuture;
		mCountDownInterval = countDownInterval;
	}

	public abstract void onTick(long millisUntilFinished);

	public abstract void onFinish();

	public void start() {
		if (mIsRunning || mMillisLeft <= 0) {
			return;
		}
		mIsRunning = true;
		mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisLeft;
		mTick.run();
	}

	/** Stops the ticks and keeps the time left for the next start(). */
	public void pause() {
		if (mIsRunning) {
			mHandler.removeCallbacks(mTick);
			mMillisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();
			mIsRunning = false;
		}
	}

	/** Ends the count-down for good, without onFinish. */
	public void cancel() {
		mHandler.removeCallbacks(mTick);
		mIsRunning = false;
		mMillisLeft = 0;
	}
}
