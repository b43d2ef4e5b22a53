/*
 * Turns a held press into repeated listener calls. A touch down schedules mRepeater one interval
 * later, and each run reports the time held and a count from zero, then reschedules itself until
 * up or cancel removes it. A release after at least one repeat is consumed, so no click follows.
 */
package jp.selvedex.toyota.common;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

/**
 * A button that, while held, calls its repeat listener once per interval.
 */
public class RepeatingButton extends Button {
	private RepeatListener mListener;
	private long mInterval = 500;
	private long mStartTime;
	private int mRepeatCount;

	public interface RepeatListener {
		void onRepeat(android.view.View v, long duration, int repeatCount);
	}

	public RepeatingButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRepeatListener(RepeatListener listener, long interval) {
		mListener = listener;
		mInterval = interval;
	}

	private final Runnable mRepeater = new Runnable() {
		@Override
		public void run() {
			if (mListener != null) {
				mListener.onRepeat(RepeatingButton.this, SystemClock.elapsedRealtime() - mStartTime, mRepeatCount++);
			}
			postDelayed(this, mInterval);
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mStartTime = SystemClock.elapsedRealtime();
			mRepeatCount = 0;
			// The first repeat comes only after a full interval, so a short tap gives none and
			// stays an ordinary click.
			postDelayed(mRepeater, mInterval);
		} else if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
			removeCallbacks(mRepeater);
			if (mRepeatCount > 0 && event.getActionMasked() == MotionEvent.ACTION_UP) {
				// Returning early skips the base class's release handling, so the pressed look is
				// cleared by hand.
				setPressed(false);
				return true; // held: the repeats were the action, not a click
			}
		}
		return super.onTouchEvent(event);
	}
}
