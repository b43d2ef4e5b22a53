package jp.selvedex.toyota.ToyotaLauncher.app;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that always reports itself as focused so its marquee keeps running.
 */
public class AlwaysMarqueeTextView extends TextView {
	public AlwaysMarqueeTextView(Context context) {
		super(context);
	}

	public AlwaysMarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AlwaysMarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Marquee scrolling only runs while the view is focused, so always returning true keeps the
	 * text scrolling without real focus.
	 */
	@Override
	public boolean isFocused() {
		return true;
	}
}
