package jp.selvedex.toyota.calender;

import android.content.Context;
import android.view.View;

/**
 * A selectable list of rows that Day creates beside its timeline.
 */
public class InternalSelectionView extends View {
	private final int mNumRows;

	public InternalSelectionView(Context context, int numRows) {
		super(context);
		mNumRows = numRows;
	}

	public int getNumRows() {
		return mNumRows;
	}
}
