/*
 * A TextView that does its own end ellipsis. It keeps the last text set from outside in fullText;
 * on the next draw after the text or the max line count changes, it rebuilds the shown text to fit
 * within maxLines, appends "..." and tells listeners when the ellipsized state flips. Its own
 * setText calls are flagged so they do not overwrite fullText. Line spacing values are cached so
 * the trial layouts wrap lines the same way the view does.
 */
package jp.selvedex.toyota.ToyotaLauncher.common;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * TextView that ellipsizes its text to the maximum line count and lets
 * listeners observe ellipsize events.
 */
public class EllipsizingTextView extends TextView {
	private static final String ELLIPSIS = "...";
	/**
	 * Untruncated text from the last change made from outside; resetText always cuts from this,
	 * never from the text on screen.
	 */
	private String fullText;

	public interface EllipsizeListener {
		void ellipsizeStateChanged(boolean ellipsized);
	}

	/**
	 * Set while resetText calls setText, so onTextChanged keeps fullText and isStale as they are.
	 */
	private boolean programmaticChange;
	private int maxLines;
	private boolean maxLinesSet;
	private float lineSpacingMultiplier = 1.0f;
	private float lineAdditionalVerticalPadding = 0.0f;

	private final List<EllipsizeListener> ellipsizeListeners = new ArrayList<EllipsizeListener>();
	private boolean isEllipsized;
	/**
	 * True when fullText or the max line count changed since the last resetText; onDraw recomputes
	 * the shown text only while this is set.
	 */
	private boolean isStale;

	public EllipsizingTextView(Context context) {
		super(context);
	}

	public EllipsizingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EllipsizingTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void addEllipsizeListener(EllipsizeListener listener) {
		if (listener == null) {
			throw new NullPointerException();
		}
		ellipsizeListeners.add(listener);
	}

	public void removeEllipsizeListener(EllipsizeListener listener) {
		ellipsizeListeners.remove(listener);
	}

	public boolean isEllipsized() {
		return isEllipsized;
	}

	@Override
	public void setMaxLines(int maxLines) {
		super.setMaxLines(maxLines);
		this.maxLines = maxLines;
		this.maxLinesSet = true;
		isStale = true;
	}

	@Override
	public int getMaxLines() {
		// Returns -1 until setMaxLines has been called on this view; resetText treats -1 as no
		// line limit.
		return maxLinesSet ? maxLines : -1;
	}

	@Override
	public void setLineSpacing(float add, float mult) {
		this.lineAdditionalVerticalPadding = add;
		this.lineSpacingMultiplier = mult;
		super.setLineSpacing(add, mult);
	}

	@Override
	protected void onTextChanged(final CharSequence text, final int start,
			final int before, final int after) {
		super.onTextChanged(text, start, before, after);
		if (!programmaticChange) {
			fullText = text.toString();
			isStale = true;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (isStale) {
			// Clears built-in ellipsizing through super, because this class's own setEllipsize
			// ignores every call.
			super.setEllipsize(null);
			resetText();
		}
		super.onDraw(canvas);
	}

	private void resetText() {
		int maxLines = getMaxLines();
		String workingText = fullText;
		boolean ellipsized = false;
		if (maxLines != -1) {
			Layout layout = createWorkingLayout(workingText);
			if (layout.getLineCount() > maxLines) {
				workingText = fullText.substring(
						0,
						layout.getLineEnd(maxLines - 1)).trim();
				int truncatedLength = workingText.length();
				while (createWorkingLayout(workingText + ELLIPSIS)
						.getLineCount() > maxLines) {
					int lastSpace = workingText.lastIndexOf(' ');
					// With no space left to cut at, the cut falls back to a character count: the
					// prefix is trimmed to three characters fewer than the first cut's length,
					// making room for the three-character ellipsis.
					if (lastSpace == -1) {
						workingText = fullText
								.substring(0, layout.getLineEnd(maxLines))
								.trim();
						workingText = workingText.substring(0,
								truncatedLength - 3);
						break;
					}
					workingText = workingText.substring(0, lastSpace);
				}
				workingText = workingText + ELLIPSIS;
				ellipsized = true;
			}
		}
		// setText runs only when the result differs from the shown text. The try/finally clears
		// programmaticChange even if setText throws, so later outside changes still update
		// fullText.
		if (!workingText.equals(getText())) {
			programmaticChange = true;
			try {
				setText(workingText);
			} finally {
				programmaticChange = false;
			}
		}
		isStale = false;
		// Listeners are told only when the state flips, not on every recalculation.
		if (ellipsized != isEllipsized) {
			isEllipsized = ellipsized;
			for (EllipsizeListener listener : ellipsizeListeners) {
				listener.ellipsizeStateChanged(ellipsized);
			}
		}
	}
	/**
	 * Lays text out at the view's inner width, with padding removed, using the cached spacing. It
	 * is called only from resetText, which runs from onDraw, so the view already has a width.
	 */
	private Layout createWorkingLayout(String workingText) {
		return new StaticLayout(workingText, getPaint(), getWidth()
				- getPaddingLeft() - getPaddingRight(), Layout.Alignment.ALIGN_NORMAL,
				lineSpacingMultiplier, lineAdditionalVerticalPadding, false);
	}

	@Override
	public void setEllipsize(TextUtils.TruncateAt where) {
		// Ellipsize settings are not respected
	}
}
